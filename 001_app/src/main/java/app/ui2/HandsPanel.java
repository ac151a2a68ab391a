/*
 * Fills a table with one row per played hand of a game and colors cells from each hand's decoded
 * state. showGame walks hand numbers 1 to game.playedHands() and pairs them with the given Hand
 * list, writing dealer, lider, contract, value, follower bids and judgement into the row. The
 * legend at the bottom explains those colors. A left double-click on a row switches the parent
 * dialog to its thirdTab and shows that hand. requestHands clears the table and sends a
 * HandShowMessage over the App connection.
 */
package app.ui2;

import app.log.Game;
import app.log.Hand;
import app.protocol.HandShowMessage;
import app.ui.App;
import app.ui3.RecordTableModel;
import app.ui3.TablePanel;
import alnovo.state.GameState;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import app.ui4.ComponentFactory;

public class HandsPanel extends DialogTab {

	private static final long serialVersionUID = 1L;

	public TablePanel tablePanel;
	
	private JPanel legend = new JPanel();
	
	private final static Color redColor = Color.RED;
	private final static Color purpleColor = new Color(170, 0, 200);
	private final static Color blueColor = Color.BLUE;
	private final static Color greenColor = new Color(0, 200, 0);	
	

	private void initUi() {
		setLayout(new BorderLayout());		                	
		                					        
		// The eight column names fix the indexes 0 to 7 that showGame writes with setValueAt.
		tablePanel = new TablePanel("Ruke", "Partija", new RecordTableModel(new String[] {"Ruka", "Delitelj", "Lider", "Kontrakt", "Vrednost",  "Desni", "Levi", "Presuda"}), true);
		// Single selection lets getSelectedRow in onRowClicked name exactly one hand.
		tablePanel.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		tablePanel.table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				onRowClicked(e);
			}
		});
		
		
        legend.setBackground(new Color(232, 232, 232));
        legend.setLayout(new BoxLayout(legend, BoxLayout.X_AXIS));      
        // Fixes the legend height at 25 pixels and keeps the width it would otherwise have.
        legend.setPreferredSize(new Dimension(legend.getPreferredSize().width, 25));
        
        // The labels repeat the colors showGame uses: red, green and purple for the lider and
        // contract columns, then red, blue and green for the two follower columns.
        legend.add(createLegendLabel("Lider:", Color.BLACK));
        legend.add(createLegendLabel("Pad", redColor));
        legend.add(createLegendLabel("Prošao kontru", greenColor));
        legend.add(createLegendLabel("Igra iz ruke", purpleColor));
        legend.add(createLegendLabel("|", Color.BLACK));
        legend.add(createLegendLabel("Pratnja:", Color.BLACK));
        legend.add(createLegendLabel("Pad", redColor));
        legend.add(createLegendLabel("Uspešno zvanje", blueColor));
        legend.add(createLegendLabel("Uspešna kontra", greenColor));

		add(tablePanel, BorderLayout.CENTER);
		add(legend, BorderLayout.SOUTH);
	}

	
    private JLabel createLegendLabel(String s, Color c) {
        // The three leading spaces are the only gap between labels, since the BoxLayout adds no
        // spacing.
        JLabel result = ComponentFactory.createLabel("   " + s);
        result.setForeground(c);
        result.setOpaque(false);
        return result;
    }	
	
    public void onRowClicked(MouseEvent e) {
    	
    	int row = tablePanel.table.getSelectedRow();
    	// Only a left-button double-click with a selected row acts; single clicks just select.
    	if (row != -1 && e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
    		
    		Object data = tablePanel.model.getRowData(row);
    		// Rows for hands missing from the list carry null row data, and the instanceof check
    		// skips them.
    		if (data != null && data instanceof Hand) {
    			
    			Hand hand = (Hand)data;
    			parentDialog.tabs.setSelectedComponent(parentDialog.thirdTab);
    			parentDialog.thirdTab.showHand(hand.handID);
    		}
    	}
    }
	
    
    
	public Game game;
	public List<Hand> hands;
	
	public void showGame(Game game, List<Hand> hands) {
		
		this.game = game;
		
		// Rebuilt with exactly one entry per played hand, null where no Hand matched, so list
		// index h matches table row h.
		this.hands = new ArrayList<>();
		
		tablePanel.setHeader("Partija " + Game.formatId(game.gameID) + " - " + App.playerName(game.players[0]) + "," + App.playerName(game.players[1]) + "," + App.playerName(game.players[2]));
				
		tablePanel.model.clear();
		// The table stays hidden while the rows are filled and is shown again after the last row.
		tablePanel.table.setVisible(false);
		
		
		// ih is a cursor into the given list and advances only when its hand carries the expected
		// number. The list must be in ascending handID order. With IDs 1, 2, 4 and four played
		// hands, rows 1 and 2 match, row 3 gets null while ih waits at ID 4, and row 4 matches. An
		// entry whose ID is below the expected number never matches, so every later row gets null.
		int ih = 0;
		
		for (int h = 0;h < game.playedHands();h++) {
			
			int handID = h + 1;
			
			Hand hand = null;
						
			if (ih < hands.size()) {				
				hand = hands.get(ih);
				if (hand.handID == handID) {
					ih ++;
				} else {
					hand = null;
				}
			}
			
			this.hands.add(hand);

			GameState state = null;
						
			// The picture is decoded only when present and non-empty. A false return from readFrom
			// or any exception discards the partial state.
			if (hand != null && hand.picture != null && hand.picture.length > 0) {
				ByteArrayInputStream bais = new ByteArrayInputStream(hand.picture);
				DataInputStream stream = new DataInputStream(bais);
								
				try {
					state = new GameState();
					if (!state.readFrom(stream, game.gameID)) {
						state = null;
					}
					stream.close();										
				} catch (Exception ex) {					
					state = null;
				}
			}
			
			// A fresh GameState takes the place of a missing or failed one, so the color checks
			// below can index state.players without null tests.
			if (state == null) {			
				state = new GameState();
			}			
			
			
			tablePanel.model.addRow();
			// Stores the Hand, or null, as row data for onRowClicked.
			tablePanel.model.setRowData(h, hand);
			
			tablePanel.model.setValueAt(" " + handID, h, 0);
			
			if (hand != null) {
				String kontrakt = App.localize(hand.describe());
				
				String[] pratnja = describeBids(hand);
								
				// The dealer rotates with the hand number: hand 1 gives players[0], hand 4 gives
				// players[0] again, and hand 5 gives players[1].
				tablePanel.model.setValueAt(" " + App.playerName(hand.players[(hand.handID - 1) % 3]), h, 1);
				// A lider outside 0..2 leaves the cell blank.
				tablePanel.model.setValueAt(" " + (hand.lider >= 0 && hand.lider<=2 ? App.playerName(hand.players[hand.lider]) : ""), h, 2);
				tablePanel.model.setValueAt(" " + kontrakt, h, 3);
				// Zero or negative vrednost shows as an empty cell.
				tablePanel.model.setValueAt(" " + ((hand.vrednost > 0) ? ""+hand.vrednost : ""), h, 4);
				tablePanel.model.setValueAt(" " + pratnja[0], h, 5);
				tablePanel.model.setValueAt(" " + pratnja[1], h, 6);
				tablePanel.model.setValueAt(" " + hand.judgement, h, 7);
				
				if (hand.lider >= 0) {
										
					if (state.players[hand.lider].result.isFell()) {
						tablePanel.model.setCellColor(redColor, h, 2);
					} 

					// Green applies when the lider passed and either follower's text ends in
					// "kontra)". That matches "(kontra)", "(rekontra)" and "(subkontra)" alike.
					if (state.players[hand.lider].result.isPassed() && (pratnja[0].endsWith("kontra)") || pratnja[1].endsWith("kontra)"))) {
						tablePanel.model.setCellColor(greenColor, h, 2);
					}
											
					// Purple marks the contract column when the localized text starts with "Igra"
					// or contains "iz ruke".
					if (kontrakt.startsWith("Igra") || kontrakt.indexOf("iz ruke") != -1) {
						tablePanel.model.setCellColor(purpleColor, h, 3);
					}
					
					// (lider + 1) % 3 is the follower in pratnja[0] and column 5, and (lider + 2)
					// % 3 is the one in pratnja[1] and column 6. With lider 2 these are players 0
					// and 1.
					if (state.players[(hand.lider + 1) % 3].result.isFell()) {
						tablePanel.model.setCellColor(redColor, h, 5);	
					}
					// A trailing ")" means the follower made a parenthesized bid. It turns green
					// if the lider fell on a kontra-type bid, and blue in any other case.
					if (state.players[(hand.lider + 1) % 3].result.isPassed() && pratnja[0].endsWith(")")) {
						if (state.players[hand.lider].result.isFell() && pratnja[0].endsWith("kontra)")) {
							tablePanel.model.setCellColor(greenColor, h, 5);								
						} else {							
							tablePanel.model.setCellColor(blueColor, h, 5);						
						}
					}					
					
					
					if (state.players[(hand.lider + 2) % 3].result.isFell()) {
						tablePanel.model.setCellColor(redColor, h, 6);	
					}
					if (state.players[(hand.lider + 2) % 3].result.isPassed() && pratnja[1].endsWith(")")) {
						if (state.players[hand.lider].result.isFell() && pratnja[1].endsWith("kontra)")) {							
							tablePanel.model.setCellColor(greenColor, h, 6);							
						} else {
							tablePanel.model.setCellColor(blueColor, h, 6);													
						}
					}
				}
				
			}						
		}
		
		
		// One empty row is appended after all hands.
		tablePanel.model.addRow();
		tablePanel.table.setVisible(true);
	}
	
	
	
	@Override
	public String getTitle() {
		return "Ruke";
	}
	
	
	
	public HandsPanel(GameHistoryDialog dialog) {
		super(dialog);
		initUi();
	}

	
	/**
	 * gameId 0 is ignored. handId 0 selects this tab, while a positive handId switches to thirdTab
	 * and shows hand 0 there. A negative handId leaves the selection alone but still sends the
	 * request.
	 */
	public void requestHands(int gameId, int handId) {
		if (gameId == 0)
			return;
				
		if (handId == 0) {
			parentDialog.tabs.setSelectedComponent(this);
		} else if (handId > 0) {
			parentDialog.tabs.setSelectedComponent(parentDialog.thirdTab);
			parentDialog.thirdTab.showHand(0);
		}
		
		
		tablePanel.setHeader("Učitavam ruke...");
		tablePanel.model.clear();

		
		HandShowMessage request = new HandShowMessage();
		// The request carries the parent dialog's mode as its frame type.
		request.frameType = parentDialog.mode;
		request.gameID = gameId;
		request.showHandID = handId;
		
		App.getConnection().send(request);		
	}
	
	
	/**
	 * Builds the two follower texts, index 0 for (lider + 1) % 3 and index 1 for (lider + 2) % 3,
	 * from the digits of prate. For example, prate 43 gives "name (kontra)" and "name (zove)".
	 * prate 20 gives "name igra sam" and an empty second text. Codes 0, 1 and above 6 leave the
	 * text empty, and so does any lider below 0.
	 */
	public static String[] describeBids(Hand hand) {
		
		String[] result = new String[] {"", ""};
				
		if (hand.lider >= 0) {

			// tens digit: bid of the first follower, units digit: bid of the second follower
			int bid1 = hand.prate / 10;
			String s1 = App.playerName(hand.players[(hand.lider + 1) % 3]);

			int bid2 = hand.prate % 10;
			String s2 = App.playerName(hand.players[(hand.lider + 2) % 3]);
			
			if (bid1 == 6) {
				result[0] = s1 + " (subkontra)";
			} else if (bid1 == 5) {
				result[0] = s1 + " (rekontra)";								
			} else if (bid1 == 4) {
				result[0] = s1 + " (kontra)";				
			} else if (bid1 == 3) {
				result[0] = s1 + " (zove)";				
			} else if (bid1 == 2) {
				result[0] = s1;
				// The words " igra sam" are added to a code-2 follower only when the other
				// follower's code is 0.
				if (bid2 == 0) {
					result[0] += " igra sam";
				}
			}

			if (bid2 == 6) {
				result[1] = s2 + " (subkontra)";
			} else if (bid2 == 5) {
				result[1] = s2 + " (rekontra)";								
			} else if (bid2 == 4) {
				result[1] = s2 + " (kontra)";				
			} else if (bid2 == 3) {
				result[1] = s2 + " (zove)";				
			} else if (bid2 == 2) {
				result[1] = s2;
				if (bid1 == 0) {
					result[1] += " igra sam";
				}
			}
			
			
		}		
		
		return result;
	}	
	
}
