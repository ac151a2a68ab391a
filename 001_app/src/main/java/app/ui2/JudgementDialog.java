/*
 * Modal dialog for entering a judgement on one hand of a game. It has, per player, a value field
 * flanked by left and right fields and a "+1 refa" checkbox, plus fields for hand number and
 * comment. The constructor builds the components, and layoutComponents then packs, places and
 * shows the dialog, so constructing it displays it. submit checks every field, stops at the first
 * bad one with an error while the dialog stays open, and otherwise sends an AddJudgementCommand
 * over the App connection and disposes.
 */
package app.ui2;

import app.log.Game;
import app.protocol.AddJudgementCommand;
import app.ui.App;
import app.util2.Values;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import app.ui4.ActionFactory;
import app.ui4.AnchorConstraints;
import app.ui4.BaseDialog;
import app.ui4.Browser;
import app.ui4.ComponentFactory;
import app.ui4.ConstraintLayout;
import app.ui4.Dialogs;
import app.ui4.Palette;

public class JudgementDialog extends BaseDialog {

	private static final long serialVersionUID = 1L;

	private Game game;
	
	/**
	 * Skips any number of leading '+' signs, so "+20" and "++20" both parse as 20. The rest goes
	 * to Values.parseIntOrDefault with nullDef as the fallback, and submit treats a result equal
	 * to its default as a parse failure.
	 */
	private int parseValue(String s, int nullDef) {
		int start = 0;
		while(start < s.length() && s.charAt(start) == '+')
			start ++;
		return Values.parseIntOrDefault(s.substring(start), nullDef);
	}
	
	private void submit() {

		int handId;
		int[] values = new int[3];
		int[] left = new int[3];
		int[] right = new int[3];
		boolean[] refe = new boolean[3];
				
		// The hand number must be positive; an empty or unparsable field yields -1 and is
		// rejected.
		handId = parseValue(handField.getText(), -1);		
		if (handId <= 0) {
			Dialogs.showError(App.mainFrame, "Broj ruke nije dobro unet!");
			return;
		}
		
		for(int i = 0;i < 3;i ++) {
			// Empty fields leave the array default of 0. Values must be even: "30" and "-4" pass,
			// while "15" and "-3" fail because their remainder is not 0.
			if (valueFields[i].getText().length() != 0) {
				values[i] = parseValue(valueFields[i].getText(), -999999);
				if (values[i] == -999999 || values[i] % 2 != 0) {
					Dialogs.showError(App.mainFrame, "Vrednost za igrača " + playerLabels[i].getText() + " nije dobro uneta!");
					return;
				}
			}
			if (leftFields[i].getText().length() != 0) {
				left[i] = parseValue(leftFields[i].getText(), -999999);				
				// Left and right amounts accept any integer, odd ones included, except the
				// sentinel -999999 itself.
				if (left[i] == -999999) {
					Dialogs.showError(App.mainFrame, "Leva supa za igrača " + playerLabels[i].getText() + " nije dobro uneta!");
					return;
				}
			}
			if (rightFields[i].getText().length() != 0) {
				right[i] = parseValue(rightFields[i].getText(),-999999);				
				if (right[i] == -999999) {
					Dialogs.showError(App.mainFrame, "Desna supa za igrača " + playerLabels[i].getText() + " nije dobro uneta!");
					return;
				}
			}

			refe[i] = refCheckboxes[i].isSelected();					
		}
		
		// All arrays are indexed like game.players, the same order as the labels and fields.
		AddJudgementCommand judgement = new AddJudgementCommand();		
		judgement.gameID = game.gameID;
		judgement.handID = handId;
		judgement.values = values;
		judgement.left = left;
		judgement.right = right;
		judgement.refe = refe;
		judgement.comment = commentField.getText();
				
		App.getConnection().send(judgement);
		
		// Dispose runs only after a successful send; every error path returns earlier and keeps
		// the entries for correction.
		dispose();
	}
	
	private void cancel() {
		dispose();
	}

	private JLabel[] playerLabels = new JLabel[3];
	private JTextField[] valueFields = new JTextField[3];
	private JTextField[] leftFields = new JTextField[3];
	private JTextField[] rightFields = new JTextField[3];
	private JCheckBox[] refCheckboxes = new JCheckBox[3];
	
	private JLabel handLabel;
	private JTextField handField;
	
	private JLabel commentLabel;
	private JTextField commentField;
	
	/**
	 * Both buttons are built in field initializers and bound to submit and cancel through method
	 * references.
	 */
	private JButton okButton = ComponentFactory.createButton(ActionFactory.action("  Ok  ", this::submit));
	private JButton exitButton = ComponentFactory.createButton(ActionFactory.action("Izlaz", this::cancel));
	
	public JudgementDialog(Game game) {
		super(App.mainFrame, "Presuda za partiju " + game.toString() , true, true);
		this.game = game;
		// This size is replaced by 280x240 in layoutComponents before pack.
		setPreferredSize(new Dimension(275, 170));
		
		for(int i=0;i<3;i++) {
			playerLabels[i] = ComponentFactory.createLabel(App.playerName(game.players[i]));
			valueFields[i] = ComponentFactory.createTextField();
			leftFields[i] = ComponentFactory.createTextField();
			rightFields[i] = ComponentFactory.createTextField();
			refCheckboxes[i] = ComponentFactory.createCheckBox("+1 refa");
		}
		
		handLabel = ComponentFactory.createLabel("Ruka");
		handField = ComponentFactory.createTextField();

		commentLabel = ComponentFactory.createLabel("Komentar");
		commentField = ComponentFactory.createTextField();
		
		layoutComponents();
	}

	private void layoutComponents() {
		
		getContentPane().setBackground(Palette.color(1));
		setLayout(new ConstraintLayout());
		
		for(int i=0;i<3;i++) {
			// ii moves player 0 to slot 1, player 1 to slot 2 and player 2 to slot 0. Each
			// constraint adds 70*ii to one pair of values and (ii%2)*50 to another, so slots step
			// 70 apart and only slot 1 gets the extra 50.
			int ii = (i+1) % 3;
			
			playerLabels[i].setHorizontalAlignment(SwingConstants.CENTER);
			add(playerLabels[i], new AnchorConstraints(0, 30+70*ii, 0, 110+70*ii, 0, 10+(ii%2)*50, 0, 30+(ii%2)*50));
			
			
			JPanel panel = new JPanel(new ConstraintLayout());			
			
			// The anchors split the row into left 0 to 0.29, value 0.3 to 0.7 and right 0.71 to
			// 1.0, leaving 0.01 gaps.
			AnchorConstraints c1 = new AnchorConstraints();
			c1.leftAnchor = 0.0;
			c1.rightAnchor = 0.29;
			panel.add(leftFields[i], c1);

			AnchorConstraints c2 = new AnchorConstraints();
			c2.leftAnchor = 0.3;
			c2.rightAnchor = 0.7;
			panel.add(valueFields[i], c2);
			
			AnchorConstraints c3 = new AnchorConstraints();
			c3.leftAnchor = 0.71;
			c3.rightAnchor = 1.0;
			panel.add(rightFields[i], c3);
				
			panel.setPreferredSize(new Dimension(120, 20));
			add(panel, new AnchorConstraints(0, 10+70*ii, 0, 130+70*ii, 0, 30+(ii%2)*50, 0, 50+(ii%2)*50));
			
			refCheckboxes[i].setBackground(Palette.color(1));
			refCheckboxes[i].setHorizontalAlignment(SwingConstants.CENTER);
			add(refCheckboxes[i], new AnchorConstraints(0, 30+70*ii, 0, 110+70*ii, 0, 50+(ii%2)*50, 0, 70+(ii%2)*50));
		}
				
		add(handLabel, new AnchorConstraints(0, 5, 0, 69, 0, 120, 0, 140));
		handField.setPreferredSize(new Dimension(140, 20));
		add(handField, new AnchorConstraints(0, 70, 0, 270, 0, 120, 0, 140));
		
		add(commentLabel, new AnchorConstraints(0, 5, 0, 69, 0, 150, 0, 170));
		commentField.setPreferredSize(new Dimension(140, 20));
		add(commentField, new AnchorConstraints(0, 70, 0, 270, 0, 150, 0, 170));

		
		// Buttons take no focus, so focus stays in the text fields.
		okButton.setFocusable(false);
		exitButton.setFocusable(false);
		add(okButton, new AnchorConstraints(0, 60, 0, 130, 0, 180, 0, 205));
		add(exitButton, new AnchorConstraints(0, 150, 0, 220, 0, 180, 0, 205));
		
		// Enter in any field triggers submit through the default button.
		getRootPane().setDefaultButton(okButton);
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
		
		// The minimum size becomes the preferred size too, so pack uses 280x240.
		setMinimumSize(new Dimension(280, 240));
		setPreferredSize(getMinimumSize());
		
		pack();
		
		// The dialog is placed and made visible here, at the end of construction.
		Browser.place(this);
		setVisible(true);
				
		requestFocus();
	}
	
}
