package app.ui2;

import java.awt.BorderLayout;

import alnovo.state.GameState;
import app.log.Card;
import app.log.Hand;
import app.ui.App;
import app.ui3.RecordTableModel;
import app.ui3.TablePanel;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Jedna ruka partije: karte igraca, talon i stihovi.
 */
public class ScoresTab extends DialogTab {

	private static final long serialVersionUID = 1L;

	public TablePanel tablePanel;

	public Hand selectedHand;

	public ScoresTab(GameHistoryDialog dialog) {
		super(dialog);
		setLayout(new BorderLayout());
		tablePanel = new TablePanel("Ruka", "Ruka", new RecordTableModel(new String[] {"", "Igrač 1", "Igrač 2", "Igrač 3"}), false);
		add(tablePanel, BorderLayout.CENTER);
	}

	@Override
	public String getTitle() {
		return "Ruka";
	}

	private static String cards(Card[] cards) {
		String text = "";
		// Skips null cards and cards of rank 0. Each card adds a leading space, and a null array
		// gives "".
		if (cards != null) for (Card card : cards) if (card != null && card.rank != 0) text += " " + card.toDisplayString();
		return text;
	}

	/**
	 * Prikazuje ruku sa zadatim brojem iz ucitanih ruku; 0 prazni prikaz.
	 */
	public void showHand(int handID) {
		selectedHand = null;
		tablePanel.table.setVisible(false);
		tablePanel.model.clear();
		tablePanel.setHeader("Ruka");
		HandsPanel hands = parentDialog.secondTab;
		// handID counts from 1, so hand 1 is element 0. A value of 0 or out of range leaves
		// selectedHand null and the table empty.
		if (handID > 0 && hands.hands != null && handID <= hands.hands.size()) selectedHand = hands.hands.get(handID - 1);
		if (selectedHand != null) {
			GameState state = new GameState();
			try {
				// A picture that fails to read is ignored; the rows show whatever the state holds
				// afterwards.
				state.readFrom(new DataInputStream(new ByteArrayInputStream(selectedHand.picture)), selectedHand.gameID);
			} catch (Exception e) {
			}
			tablePanel.setHeader("Ruka " + handID + " - " + App.localize(selectedHand.describe()));
			// Two header rows, cards and talon, then one row per trick: 2 + 10 = 12.
			String[][] rows = new String[12][4];
			for (int p = 0; p < 3; p++) rows[0][1 + p] = " " + App.playerName(selectedHand.players[p]) + ":";
			rows[0][0] = " Karte";
			rows[1][0] = " Talon " + cards(state.talon);
			for (int p = 0; p < 3; p++) {
				// Appended after the player's name already put in this cell.
				rows[0][1 + p] += cards(state.players[p].cards);
				rows[1][1 + p] = state.players[p].status == null ? "" : " " + GameState.outcomeLabels[state.players[p].status.ordinal()];
			}
			for (int t = 0; t < 10; t++) {
				rows[2 + t][0] = " Štih " + (t + 1);
				// The five slots of a trick map onto the three player columns by c % 3: slots 3
				// and 4 land in the columns of players 1 and 2, and a later slot overwrites an
				// earlier one.
				for (int c = 0; c < 5; c++) if (state.cardGrid[t][c] != null) rows[2 + t][1 + c % 3] = cards(new Card[] {state.cardGrid[t][c]});
			}
			for (int r = 0; r < rows.length; r++) {
				tablePanel.model.addRow();
				for (int c = 0; c < 4; c++) tablePanel.model.setValueAt(rows[r][c], r, c);
			}
		}
		tablePanel.table.setVisible(true);
	}
}
