/*
 * Collects the settings for a match. setMatch fills the fields from a TournamentSetupMessage,
 * showDialog displays the dialog and reports whether Ok was pressed, and the getters then read
 * back the values, which the user may have edited. The player identifiers are kept in leftPlayer
 * and rightPlayer while the fields show App.playerName of them, so swapPlayers must exchange both
 * together. The tournament type is shown only as text, and getTournamentType maps that text back
 * to a character.
 */
package app.chat;

import app.util.AppConfig;
import app.protocol.TournamentSetupMessage;
import app.util2.Values;
import app.ui.App;
import app.ui4.ActionFactory;
import app.ui4.BaseDialog;
import app.ui4.Browser;
import app.ui4.ComponentFactory;
import app.ui4.Palette;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class MatchDialog extends BaseDialog {

	private static final long serialVersionUID = 1L;

	private JLabel buleLabel;

	private JTextField buleField;

	private JLabel refeLabel;

	private JTextField refeField;

	private String leftPlayer;

	private JLabel leftLabel;

	private JTextField leftField;

	private String rightPlayer;

	private JLabel rightLabel;

	private JTextField rightField;

	private JButton swapButton;

	private JLabel tournamentLabel;

	private JTextField tournamentField;

	private JButton okButton;

	private JButton cancelButton;

	/**
	 * Set only by confirm. showDialog resets it before showing, so closing the window or pressing
	 * Odustani leaves it false.
	 */
	private boolean confirmed;

	/**
	 * Swaps the display text and the stored identifiers together, so each field stays paired with
	 * the identifier its getter returns.
	 */
	public void swapPlayers() {
		var tmp = leftField.getText();
		leftField.setText(rightField.getText());
		rightField.setText(tmp);
		tmp = leftPlayer;
		leftPlayer = rightPlayer;
		rightPlayer = tmp;
	}

	public void confirm() {
		confirmed = true;
		dispose();
	}

	public void cancel() {
		dispose();
	}

	public MatchDialog(Frame owner) {
		super(owner, owner.getTitle(), true, true);
		leftPlayer = "";
		rightPlayer = "";
		buleLabel = ComponentFactory.createLabel("Bule");
		buleField = ComponentFactory.createTextField();
		refeLabel = ComponentFactory.createLabel("Refe");
		refeField = ComponentFactory.createTextField();
		leftLabel = ComponentFactory.createLabel("Levi");
		leftField = ComponentFactory.createTextField();
		rightLabel = ComponentFactory.createLabel("Desni");
		rightField = ComponentFactory.createTextField();
		swapButton = ComponentFactory.createButton(ActionFactory.action("Levi <> Desni", this::swapPlayers));
		tournamentLabel = ComponentFactory.createLabel("Takmičenje");
		tournamentField = ComponentFactory.createTextField();
		okButton = ComponentFactory.createButton(ActionFactory.action("  Ok  ", this::confirm));
		cancelButton = ComponentFactory.createButton(ActionFactory.action("Odustani", this::cancel));
		buildLayout();
	}

	/**
	 * Label cells sit right-aligned against the field column and get the same horizontal weight as
	 * field cells, so both columns share any extra width.
	 */
	private GridBagConstraints createLabelConstraints(int x, int y) {
		var c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.anchor = GridBagConstraints.EAST;
		c.weightx = 0.5;
		c.insets = new Insets(3, 6, 0, 6);
		return c;
	}

	private GridBagConstraints createFieldConstraints(int x, int y) {
		var c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.anchor = GridBagConstraints.CENTER;
		c.weightx = 0.5;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(3, 0, 0, 12);
		return c;
	}

	private void buildLayout() {
		getContentPane().setBackground(Palette.color(1));
		setLayout(new GridBagLayout());
		add(buleLabel, createLabelConstraints(0, 0));
		add(buleField, createFieldConstraints(1, 0));
		add(refeLabel, createLabelConstraints(0, 1));
		add(refeField, createFieldConstraints(1, 1));
		add(leftLabel, createLabelConstraints(0, 2));
		add(leftField, createFieldConstraints(1, 2));
		add(rightLabel, createLabelConstraints(0, 3));
		add(rightField, createFieldConstraints(1, 3));
		// The swap button sits in the field column directly beneath the right player's field; row
		// 6 is left empty.
		add(swapButton, createFieldConstraints(1, 4));
		add(tournamentLabel, createLabelConstraints(0, 5));
		add(tournamentField, createFieldConstraints(1, 5));
		var c2 = new GridBagConstraints();
		c2.gridx = 0;
		// Ok and cancel share row 7, each spanning two rows, and are pushed to the bottom-left and
		// bottom-right corners.
		c2.gridy = 7;
		c2.gridheight = 2;
		c2.anchor = GridBagConstraints.SOUTHWEST;
		c2.weightx = 0.5;
		c2.insets = new Insets(12, 18, 12, 6);
		add(okButton, c2);
		var c3 = new GridBagConstraints();
		c3.gridx = 1;
		c3.gridy = 7;
		c3.gridheight = 2;
		c3.anchor = GridBagConstraints.SOUTHEAST;
		c3.weightx = 0.5;
		c3.insets = new Insets(12, 6, 12, 18);
		add(cancelButton, c3);
		// The buttons take no focus, so keyboard focus stays in the text fields and Enter fires Ok
		// as the root pane's default button.
		swapButton.setFocusable(false);
		okButton.setFocusable(false);
		cancelButton.setFocusable(false);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		getRootPane().setDefaultButton(okButton);
		setResizable(false);
		pack();
		// Applied after pack, so the window is at least 200 by 250 even if the packed size is
		// smaller.
		setMinimumSize(new Dimension(200, 250));
		setLocationRelativeTo(null);
	}

	public void setMatch(TournamentSetupMessage message) {
		// Bule and refe stay editable. The players and the tournament are display-only, and the
		// players change only through the swap button.
		buleField.setFocusable(true);
		buleField.setText("" + message.bule);
		refeField.setFocusable(true);
		refeField.setText("" + message.refe);
		leftPlayer = message.players[0];
		leftField.setFocusable(false);
		leftField.setText(App.playerName(leftPlayer));
		rightPlayer = message.players[1];
		rightField.setFocusable(false);
		rightField.setText(App.playerName(rightPlayer));
		swapButton.setVisible(true);
		tournamentField.setFocusable(false);
		tournamentField.setEditable(false);
		// For 'p' and 'e', AppConfig's tournament values replace the message's bule and refe. '*'
		// and any other type keep the message values.
		if (message.tournamentType == 'p') {
			tournamentField.setText("Pojedinačno");
			buleField.setText("" + AppConfig.tournamentBule);
			refeField.setText("" + AppConfig.tournamentRefe);
		} else if (message.tournamentType == 'e') {
			tournamentField.setText("Ekipno");
			buleField.setText("" + AppConfig.tournamentBule);
			refeField.setText("" + AppConfig.tournamentRefe);
		} else if (message.tournamentType == '*') {
			tournamentField.setText("Prijateljska");
		} else {
			tournamentField.setText("Liga");
		}
	}

	public boolean showDialog() {
		confirmed = false;
		Browser.place(this);
		setVisible(true);
		// Returns whatever confirmed holds once setVisible returns; only the confirm path sets it
		// to true.
		return confirmed;
	}

	public String getLeftPlayer() {
		return leftPlayer;
	}

	public String getRightPlayer() {
		return rightPlayer;
	}

	public int getBule() {
		// Parses the field text, passing 0 as the default.
		return Values.parseIntOrDefault(buleField.getText(), 0);
	}

	public int getRefe() {
		return Values.parseIntOrDefault(refeField.getText(), 0);
	}

	/**
	 * Maps the label set by setMatch back to its character. The label used for any other type, and
	 * any unexpected text, comes back as '\0' rather than as the character received.
	 */
	public char getTournamentType() {
		if (tournamentField.getText().equals("Pojedinačno")) {
			return 'p';
		} else if (tournamentField.getText().equals("Ekipno")) {
			return 'e';
		} else if (tournamentField.getText().equals("Prijateljska")) {
			return '*';
		} else {
			return '\0';
		}
	}
}
