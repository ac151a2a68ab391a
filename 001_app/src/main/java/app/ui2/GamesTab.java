package app.ui2;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.log.Game;
import app.protocol.GameHistoryMessage;
import app.ui.App;
import app.ui3.RecordTableModel;
import app.ui3.TablePanel;
import app.ui4.ActionFactory;
import app.ui4.ComponentFactory;
import app.util.CommonUtils;
import app.util2.Values;

/**
 * Pretraga partija po igracima, datumima i broju; dupli klik prikazuje ruke partije.
 */
public class GamesTab extends DialogTab {

	private static final long serialVersionUID = 1L;

	public TablePanel tablePanel;

	/**
	 * One filter per seat, matching the three player columns of the table.
	 */
	private JTextField[] playerFields = new JTextField[3];
	private JTextField fromField = ComponentFactory.createTextField();
	private JTextField toField = ComponentFactory.createTextField();
	private JTextField gameField = ComponentFactory.createTextField();
	private JCheckBox unfinishedBox = ComponentFactory.createCheckBox("Nezavršene");

	public GamesTab(GameHistoryDialog dialog) {
		super(dialog);
		setLayout(new BorderLayout());
		JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		searchPanel.setOpaque(false);
		for (int i = 0; i < 3; i++) {
			playerFields[i] = ComponentFactory.createTextField();
			playerFields[i].setColumns(8);
			searchPanel.add(ComponentFactory.createLabel("Igrač " + (i + 1)));
			searchPanel.add(playerFields[i]);
		}
		fromField.setColumns(7);
		toField.setColumns(7);
		gameField.setColumns(6);
		searchPanel.add(ComponentFactory.createLabel("Od"));
		searchPanel.add(fromField);
		searchPanel.add(ComponentFactory.createLabel("Do"));
		searchPanel.add(toField);
		searchPanel.add(ComponentFactory.createLabel("Partija"));
		searchPanel.add(gameField);
		unfinishedBox.setOpaque(false);
		searchPanel.add(unfinishedBox);
		JPanel north = new JPanel(new BorderLayout());
		north.setOpaque(false);
		north.add(searchPanel, BorderLayout.CENTER);
		north.add(ComponentFactory.createButton(ActionFactory.action("Traži", this::search)), BorderLayout.EAST);
		add(north, BorderLayout.NORTH);

		tablePanel = new TablePanel("Partije", "Partije", new RecordTableModel(new String[] {"Partija", "Igrač 1", "Igrač 2", "Igrač 3", "Bule", "Refe", "Ruke", "Početak"}), false);
		tablePanel.table.addMouseListener(ActionFactory.mouseListener(this::onRowClicked));
		add(tablePanel, BorderLayout.CENTER);
	}

	@Override
	public String getTitle() {
		return "Partije";
	}

	/**
	 * Returns 0 when the text is empty or does not parse, so an unfilled date field sends 0.
	 */
	private long parseDate(String text) {
		try {
			return CommonUtils.dateFormat.parse(text.trim()).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	private void search() {
		GameHistoryMessage request = new GameHistoryMessage();
		for (int i = 0; i < 3; i++) request.players[i] = playerFields[i].getText().trim();
		request.fromDate = parseDate(fromField.getText());
		request.toDate = parseDate(toField.getText());
		// The field takes either the formatted ID or a plain number. The formatted form is tried
		// first. A result of 0 falls back to a plain integer, and that gives 0 if it also fails.
		request.gameID = Game.parseId(gameField.getText().trim().toUpperCase());
		if (request.gameID == 0) request.gameID = Values.parseIntOrDefault(gameField.getText().trim(), 0);
		request.unfinished = unfinishedBox.isSelected();
		// The loading header stays until setGames replaces it with the result.
		tablePanel.setHeader("Učitavam partije...");
		tablePanel.model.clear();
		App.getConnection().send(request);
	}

	/**
	 * Trazi partiju sa zadatim brojem.
	 */
	public void loadGame(int gameID) {
		// Written in the formatted form so that search parses it the same way as typed input; the
		// other filters keep their text and apply too.
		gameField.setText(Game.formatId(gameID));
		search();
	}

	public void setGames(ArrayList<Game> games) {
		tablePanel.setHeader("Partije");
		// Hidden while the rows are filled and shown again at the end.
		tablePanel.table.setVisible(false);
		tablePanel.model.clear();
		for (int i = 0; i < games.size(); i++) {
			Game game = games.get(i);
			tablePanel.model.addRow();
			// The Game is kept as row data for onRowClicked to read back.
			tablePanel.model.setRowData(i, game);
			tablePanel.model.setValueAt(" " + game, i, 0);
			for (int p = 0; p < 3; p++) tablePanel.model.setValueAt(" " + App.playerName(game.players[p]), i, 1 + p);
			tablePanel.model.setValueAt(" " + game.bule, i, 4);
			tablePanel.model.setValueAt(" " + game.refe, i, 5);
			tablePanel.model.setValueAt(" " + game.playedHands(), i, 6);
			tablePanel.model.setValueAt(game.startTime == null ? "" : " " + CommonUtils.dateTimeFormat.format(new Date(game.startTime.getTime())), i, 7);
		}
		// One extra row after the games; no Game is set on it here, and onRowClicked acts only on
		// rows whose data is a Game.
		tablePanel.model.addRow();
		tablePanel.table.setVisible(true);
	}

	private void onRowClicked(MouseEvent e) {
		int row = tablePanel.table.getSelectedRow();
		// The listener also receives press, release, enter and exit events; only a double click on
		// a selected row opens the hands.
		if (e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() == 2 && row != -1) {
			Object data = tablePanel.model.getRowData(row);
			if (data instanceof Game) parentDialog.secondTab.requestHands(((Game) data).gameID, 0);
		}
	}
}
