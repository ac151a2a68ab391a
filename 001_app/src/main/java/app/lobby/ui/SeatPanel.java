/*
 * Shows one player's seat at the table. It holds a name label with a popup menu, a chat bubble,
 * the hand and card-stack views, a title cell, and status labels, stacked in top, content and
 * bottom strips. setPlayer makes this panel the listener of a PlayerTurn, so sendChat and setTurn
 * on that model arrive as messageChanged and titleChanged, which update the bubble and the title
 * cell. The seat number chooses the layout. Seat 0 puts the name on top and adds bid and warning
 * labels, while other seats put the name in the bottom strip. updateUser and updateHighlight
 * together set the name colours.
 */
package app.lobby.ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import app.util.AppConfig;
import app.common.cards.CardRow;
import app.log.User;
import app.ui.App;
import app.ui4.ActionFactory;
import app.ui4.AnchorConstraints;
import app.ui4.Browser;
import app.ui4.ComponentFactory;
import app.ui4.ConstraintLayout;
import app.ui4.Palette;

/**
 * Prikazuje igraca.
 *
 */
public class SeatPanel extends JPanel implements SelectionListener {
	
	private static final long serialVersionUID = 1L;

	// ime igraca
	public String playerName = "";
	
	// pozicija (1 je levi, 2 je desni)
	public int seat = 0;
	
	// panel koji je odgovoran za izgled handa igraca
	public JPanel contentPanel = new JPanel();
	public PlayerBoard board;

	// gornji deo panela
	public JPanel topPanel = new JPanel();
	
	public JLabel bubbleLabel;
	
	public CardRowView handView;
	
	public JLabel infoLabel;
	
	public CardRowView cardStack;
	
	// donji deo panela
	public JPanel bottomPanel = new JPanel();
	
	public JLabel nameLabel;
	public BidCell chatLog;
	public JLabel statusLabel;
	public JLabel bidLabel;
	public JLabel warningLabel;
	
	private boolean notConnected;
	private boolean wantsToQuit;
	private boolean highlighted;
	
	// model kome je svaki SeatPanel slusac
	public PlayerTurn player;
	
	/**
	 * Konstruise SeatPanel za zadatog igraca.
	 * 
	 * @param seat Pozicija igraca.
	 */
	public SeatPanel(int seat) {
		this.seat = seat;
		board = new PlayerBoard();
		handView = new CardRowView();
		handView.minSlots = 10;
		cardStack = new CardRowView();
		// The card stack gets its own empty row here; setPlayer rebinds only handView and the
		// board, never cardStack.
		cardStack.setModel(new CardRow());
		cardStack.alwaysShow = true;
		// buildUi runs last because it reads seat and places the views created above.
		buildUi();
	}
	
	/**
	 * Postavlja sedisteni igrac.
	 * 
	 * @param session Sedisteni igrac.
	 */
	public void setPlayer(PlayerTurn session) {
		// Detaches the previous model, so its sendChat and setTurn calls no longer reach this
		// panel.
		if (this.player != null) {
			this.player.listener = null;
		}
		
		this.player = session;
		
		if (this.player != null) {
			// The board shows the hand model (cardList), while handView shows the collected-cards
			// row (cardCollection).
			board.setHand(session.cardList);
			handView.setModel(session.cardCollection);
			String displayName = App.displayNameFor(session.player);
			// Friends get a trailing asterisk, so "name" is shown as " name* ".
			if (App.friendList().indexOf(displayName) != -1) {
				displayName = displayName + "*";
			}
			nameLabel.setText(" " + displayName + " ");
			chatLog.setCellText(session.order.title);
			// The listener is attached only after the labels are filled, so the first events land
			// on an up-to-date panel.
			session.listener = this;
		} else {
			board.setHand(null);
			// The cast picks the CardRow overload of setModel for the null argument.
			handView.setModel((CardRow) null);
			nameLabel.setText("");
			chatLog.setCellText("");
		}
	}
	
	@Override
	public void messageChanged(ChatEvent e) {
		// Null or empty text hides the bubble instead of showing an empty box.
		if (e.getText() != null && e.getText().length() != 0) {
			bubbleLabel.setText(e.getText());
			bubbleLabel.setVisible(true);
		} else {
			bubbleLabel.setVisible(false);
		}
		Browser.refresh(bubbleLabel);
	}
	
	@Override
	public void titleChanged(ChatEvent e) {
		chatLog.setCellText(e.getText());
		Browser.refresh(chatLog);
	}
	
	/**
	 * The user is looked up by the playerName field, not by the bound PlayerTurn. If no user is
	 * found, no command is sent; otherwise "/ping " plus the nick goes to the current game's chat
	 * id.
	 */
	private void pingPlayer() {
		User player = App.findUser(playerName);
		if (player == null) {
			return;
		}
		App.sendCommand(AppConfig.gameChatId(App.mainFrame.gameBoard.gameInfo.gameID), "/ping " + player.nick);
	}
	
	private void showStats() {
		User player = App.findUser(playerName);
		if (player == null) {
			return;
		}
		// Works like pingPlayer but sends the statistics command for that user.
		App.sendCommand(AppConfig.gameChatId(App.mainFrame.gameBoard.gameInfo.gameID), "/statistika " + player.nick);
	}
	
	private void buildUi() {
		nameLabel = ComponentFactory.createLabel("");
		nameLabel.setFont(Palette.getDefaultFont().deriveFont(16.0f));
		nameLabel.setOpaque(true);
		{
			JPopupMenu menu = ComponentFactory.createPopupMenu();
			menu.add(ActionFactory.action("Ping", this::pingPlayer));
			menu.add(ActionFactory.action("Statistika \u010dlana", this::showStats));
			// The popup with both actions opens from mouse events on the name label.
			nameLabel.addMouseListener(new ActionFactory.MouseHandler(App.mainFrame, menu, null));
		}
		
		bubbleLabel = ComponentFactory.createLabel("");
		bubbleLabel.setForeground(new Color(0, 0, 0));
		bubbleLabel.setBackground(new Color(255, 255, 255));
		bubbleLabel.setOpaque(true);
		bubbleLabel.setFont(Palette.getDefaultFont());
		bubbleLabel.setVerticalAlignment(SwingConstants.CENTER);
		bubbleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		bubbleLabel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0), 1));
		bubbleLabel.setVisible(false);

		// nameLabel already exists at this point, so the null guard passes and the initial colours
		// are set with the highlight off.
		updateHighlight(false, false);
		
		chatLog = new BidCell();
		
		infoLabel = ComponentFactory.createLabel("");
		infoLabel.setForeground(Color.BLACK);
		infoLabel.setFont(Palette.getDefaultFont());
		infoLabel.setVerticalAlignment(SwingConstants.CENTER);
		infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		infoLabel.setVisible(false);
		
		statusLabel = ComponentFactory.createLabel("");
		statusLabel.setForeground(new Color(0, 0, 0));
		statusLabel.setBackground(Palette.color(4));
		statusLabel.setOpaque(true);
		statusLabel.setFont(Palette.getDefaultFont());
		statusLabel.setVerticalAlignment(SwingConstants.CENTER);
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		statusLabel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0), 1));
		statusLabel.setVisible(false);
		
		// The top strip's row height is 44 for seat 0 and 37 otherwise; the bubble constraints
		// below are derived from it.
		ConstraintLayout layoutTop = new ConstraintLayout(0, seat == 0 ? 44 : 37);
		topPanel.setLayout(layoutTop);
		topPanel.setBackground(Palette.color(2));
		
		bottomPanel.setLayout(new ConstraintLayout(0, 22));
		bottomPanel.setBackground(Palette.color(2));
		
		// bubble info label
		AnchorConstraints bubbleLabelC = new AnchorConstraints();
		// Anchoring both edges at the centre with offsets of -55 and +55 makes the bubble a fixed
		// 110 px wide, centred in the strip.
		bubbleLabelC.leftAnchor = 0.5;
		bubbleLabelC.leftOffset = -55;
		bubbleLabelC.rightAnchor = 0.5;
		bubbleLabelC.rightOffset = 55;
		bubbleLabelC.topOffset = layoutTop.rowHeight - 20;
		bubbleLabelC.bottomAnchor = 0;
		bubbleLabelC.bottomOffset = layoutTop.rowHeight;
		topPanel.add(bubbleLabel, bubbleLabelC);
		
		AnchorConstraints handViewC = new AnchorConstraints();
		handViewC.leftAnchor = 0.75;
		handViewC.leftOffset = -45;
		handViewC.rightAnchor = 1;
		handViewC.rightOffset = 0;
		// For seats other than 0 the hand view starts 33 px above the strip's top.
		handViewC.topOffset = seat == 0 ? 2 : -33;
		handViewC.bottomAnchor = 0;
		handViewC.bottomOffset = 35;
		topPanel.add(handView, handViewC);
		
		AnchorConstraints infoC = new AnchorConstraints();
		infoC.leftAnchor = 0.75;
		infoC.leftOffset = -40;
		infoC.rightAnchor = 0.75;
		infoC.rightOffset = -20;
		infoC.topOffset = 2;
		infoC.bottomAnchor = 0;
		infoC.bottomOffset = 17;
		topPanel.add(infoLabel, infoC);
		
		AnchorConstraints cardStackC = new AnchorConstraints();
		cardStackC.leftAnchor = 0;
		cardStackC.leftOffset = 35;
		cardStackC.rightAnchor = 0;
		cardStackC.rightOffset = 75;
		cardStackC.topOffset = 2;
		cardStackC.bottomAnchor = 0;
		cardStackC.bottomOffset = 35;
		topPanel.add(cardStack, cardStackC);
		
		AnchorConstraints nameLabelC = new AnchorConstraints();
		if (seat == 0) {
			nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
			nameLabelC.leftAnchor = 0.25;
			nameLabelC.leftOffset = 40;
			nameLabelC.rightAnchor = 0.75;
			nameLabelC.rightOffset = -40;
		} else if (seat == 1) {
			nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
			nameLabelC.leftAnchor = 0.0;
			nameLabelC.leftOffset = 5;
			nameLabelC.rightAnchor = 0.5;
			nameLabelC.rightOffset = -75;
		} else {
			nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			nameLabelC.leftAnchor = 0.5;
			nameLabelC.leftOffset = 75;
			nameLabelC.rightAnchor = 1.0;
			nameLabelC.rightOffset = -5;
		}
		nameLabelC.topAnchor = 0.0;
		nameLabelC.topOffset = 1;
		nameLabelC.bottomAnchor = 0;
		nameLabelC.bottomOffset = 21;
		if (seat == 0) {
			// Seat 0 shows the name in the top strip; the other seats show it in the bottom strip
			// at index 0.
			topPanel.add(nameLabel, nameLabelC, 0);
		} else {
			bottomPanel.add(nameLabel, nameLabelC, 0);
		}
		
		AnchorConstraints chatLogC = new AnchorConstraints();
		chatLogC.leftAnchor = 0.5;
		// The title cell is 140 px wide for seat 0 and 160 px for the others. Seat 1 extends
		// further right (-70 to +90), and seat 2 extends further left (-90 to +70).
		chatLogC.leftOffset = seat == 0 ? -70 : (seat == 1 ? -70 : -90);
		chatLogC.rightAnchor = 0.5;
		chatLogC.rightOffset = seat == 0 ? 70 : (seat == 1 ? 90 : 70);
		chatLogC.topAnchor = 0.0;
		chatLogC.topOffset = 2;
		chatLogC.bottomAnchor = 0;
		chatLogC.bottomOffset = 20;
		bottomPanel.add(chatLog, chatLogC);
		
		// bidLabel and warningLabel are created only for seat 0 and stay null for other seats, so
		// callers must check the seat before using them.
		if (seat == 0) {
			// licitacija
			{
				bidLabel = ComponentFactory.createLabel("");
				bidLabel.setHorizontalAlignment(SwingConstants.CENTER);
				bidLabel.setVerticalAlignment(SwingConstants.CENTER);
				bidLabel.setFont(Palette.getDefaultFont());
				bidLabel.setOpaque(true);
				bidLabel.setBackground(Palette.color(1));
				bidLabel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0), 1));
				topPanel.add(bidLabel, new AnchorConstraints(1.0, -15, 1.0, 0, 0.0, 5, 0.0, 20));
			}
			
			// upozorenje refa
			{
				warningLabel = ComponentFactory.createLabel("");
				warningLabel.setHorizontalAlignment(SwingConstants.CENTER);
				warningLabel.setVerticalAlignment(SwingConstants.BOTTOM);
				warningLabel.setFont(Palette.getDefaultFont());
				warningLabel.setOpaque(true);
				warningLabel.setForeground(Color.RED);
				warningLabel.setBackground(Palette.color(1));
				warningLabel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0), 1));
				warningLabel.setText("Refa!");
				warningLabel.setVisible(false);
				bottomPanel.add(warningLabel, new AnchorConstraints(1.0, -50, 1.0, -5, 0.0, 2, 0.0, 20));
			}
		}
		
		contentPanel.setLayout(new ConstraintLayout());
		contentPanel.setBackground(Palette.color(2));
		
		// ruka
		{
			AnchorConstraints boardC = new AnchorConstraints();
			boardC.leftAnchor = 0;
			boardC.rightAnchor = 1;
			boardC.topAnchor = 0;
			boardC.bottomAnchor = 1;
			contentPanel.add(board, boardC);
		}
		
		// The board gets its own layout, so statusLabel is a 120 by 60 box around its centre, from
		// 20 px above to 40 px below.
		board.setLayout(new ConstraintLayout());
		{
			AnchorConstraints statusLabelC = new AnchorConstraints();
			statusLabelC.leftAnchor = 0.5;
			statusLabelC.leftOffset = -60;
			statusLabelC.rightAnchor = 0.5;
			statusLabelC.rightOffset = 60;
			statusLabelC.topAnchor = 0.5;
			statusLabelC.topOffset = -20;
			statusLabelC.bottomAnchor = 0.5;
			statusLabelC.bottomOffset = 40;
			board.add(statusLabel, statusLabelC);
		}
		
		// Moves the bubble to the front of the top strip, so it paints over the card views it
		// overlaps.
		topPanel.setComponentZOrder(bubbleLabel, 0);
		
		setBackground(Palette.color(2));
		// The three strips are stacked vertically in the order top, content, bottom.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(topPanel);
		add(contentPanel);
		add(bottomPanel);
	}
	
	public void updateHighlight(boolean forceHighlight, boolean bumpState) {
		if (nameLabel != null) {
			int colorIndex = 0;
			highlighted = forceHighlight;
			if (highlighted) {
				// Colour 3 marks the highlighted seat, and colour 0 is used otherwise.
				colorIndex = 3;
				
				// The bump clears the bubble through the model, so messageChanged hides it. This
				// path needs a bound player.
				if (bumpState) {
					// brise poruku iznad igraca
					player.sendChat("");
				}
			}
			// Black text for a disconnected user takes precedence over red for a quit request;
			// otherwise the text is white.
			nameLabel.setBackground(Palette.color(colorIndex));
			
			// not connected/connected
			// wants to/don't want to
			nameLabel.setForeground(notConnected ? Color.BLACK : (wantsToQuit ? Color.RED : Color.WHITE));
		}
	}

	/**
	 * Povezuje listu igraca sa zadatom listom.
	 * 
	 * @param log Lista.
	 * @param order Model liste.
	 */
	public void showMessage(ScrollListPanel log, ScoreTable order) {
		// Reads player.order, so setPlayer must have bound a non-null PlayerTurn first.
		chatLog.bind(log, player.order, order);
	}
	
	/**
	 * Azurira informacije o stanju igraca.
	 * 
	 * @param user
	 */
	public void updateUser(User user) {
		// A null user is ignored. Otherwise the flags are stored and the current highlight is
		// reapplied without a bump, which only recolours the name.
		if (user != null) {
			notConnected = !user.connected;
			wantsToQuit = user.wantsToQuitGame;
			updateHighlight(highlighted, false);
		}
	}

}
