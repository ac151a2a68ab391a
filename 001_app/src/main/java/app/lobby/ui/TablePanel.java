/*
 * Draws a three-player card table and applies server game messages to it. The table has seat
 * panels, a centre trick row, a talon view, info and chat panes, and an action-button bar. Each
 * CMD overload passes its message to an apply method, which updates the card models and may return
 * a reply command. Choice, lead and discard requests instead install a Callback handler that sends
 * the reply once the user finishes. Server seat numbers are rotated by seatOffset so the local
 * player is seat 0, so initLayout and then setPlayers must run before any message arrives. Trick,
 * bubble and seat timers run on the shared refresh timer and hand their work back to the event
 * queue.
 */
package app.lobby.ui;

import app.protocol.ActionMessage;
import app.protocol.ActionToggleMessage;
import app.protocol.AnswerMessage;
import app.protocol.CardArrayMessage;
import app.protocol.CardIdsMessage;
import app.protocol.CardPlayMessage;
import app.protocol.CardValueMessage;
import app.protocol.CardsDealMessage;
import app.protocol.ChatSayMessage;
import app.protocol.ChoiceMessage;
import app.protocol.ConfirmMessage;
import app.protocol.CountMessage;
import app.protocol.DialogMessage;
import app.protocol.EmptyBaseMessage;
import app.protocol.EmptyQueryMessage;
import app.protocol.GameNumberMessage;
import app.protocol.IndexedValueMessage;
import app.protocol.IntValueMessage;
import app.protocol.MessageParamMessage;
import app.protocol.PictureSlotsMessage;
import app.protocol.PlayerMessage;
import app.protocol.ScoreUpdateMessage;
import app.protocol.ShowCardsMessage;
import app.protocol.StateMessage;
import app.protocol.TrickMessage;
import app.protocol.ValuesMessage;
import app.protocol.commands.Command;
import app.log.ByteId;
import app.log.Card;
import app.log.Game;
import app.log.GameAction;
import app.log.GameEventType;
import app.log.TripleValue;
import app.log.User;
import app.ui.net.ReplySender;
import app.common.cards.CardGroup;
import app.common.cards.CardRow;
import app.common.cards.HandModel;
import app.ui.App;
import app.ui.MainFrame;
import app.ui4.AnchorConstraints;
import app.ui4.ActionFactory;
import app.ui4.Browser;
import app.ui4.ComponentFactory;
import app.ui4.ConstraintLayout;
import app.ui4.Dialogs;
import app.ui4.GameMode;
import app.ui4.Palette;
import app.ui2.GameHistoryDialog;
import app.ui2.GameOptionsPanel;
import app.ui2.JudgementDialog;
import app.util.AppConfig;
import app.util.CommonUtils;
import app.util2.Holder;
import app.util2.Logger;
import app.util2.Values;
import alnovo.state.GameInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class TablePanel extends JPanel {
	private static final long serialVersionUID = 1;
	
	/**
	 * Root layer under the panel. It holds every seat, the hand, centre, talon and score
	 * components, and it is emptied and refilled by rebuildLayout.
	 */
	private JPanel cardLayer = new JPanel(new ConstraintLayout());
	
	/**
	 * Local seat alias. initLayout fills these three fields from seats[0], seats[1] and seats[2],
	 * so rightSeat is local seat 1 and leftSeat is local seat 2.
	 */
	private SeatPanel mySeat;
	private SeatPanel leftSeat;
	private SeatPanel rightSeat;
	
	private SeatPanel[] seats;
	
	private ChoicePanel choicePanel;
	
	private CardRowComponent handPanel;
	
	private CardRowView talonWindow;
	private boolean talonVisible;
	
	/**
	 * Model for the centre row. It holds the cards of the current trick, one slot per seat, and
	 * can also hold cards dealt to no seat (a negative seat in applyDeal).
	 */
	private HandModel trickModel;
	
	private ScrollListPanel tablePanel = new ScrollListPanel();
	
	public JPanel centerPane = new JPanel(new BorderLayout());
	public ViewSwitchPanel centerPanel = new ViewSwitchPanel(this);
	public RoomListPanel infoPanel;
	public LogPanel chatPanel;
	public JComponent buttonPanel = new JPanel(new ConstraintLayout());
	
	public GameHistoryDialog historyPanel;

	// Maps a server seat number to the local seat, where 0 is always this player
	private int toSeatIndex(int seat) {
		if (seat >= 0 && seat < seatStates.length) seat = (seat-seatOffset+seatStates.length) % seatStates.length;
		return seat;
	}
	
	/**
	 * Per-local-seat state from setPlayers: the hand (cardList), the won tricks (cardCollection),
	 * the score table (order) and the chat bubble.
	 */
	private PlayerTurn[] seatStates;
	private SeatTimeoutTask[] seatTimers;
	/**
	 * Holds each seat's hand-revealed flag as it was before startSeatTimer forced it to true.
	 * onSeatTimeout writes it back.
	 */
	private boolean[] savedSortFlags;
	/**
	 * Copies of each hand taken by restoreState. showCards rebuilds the end-of-hand display from
	 * them after the cards have been played out.
	 */
	private CardGroup[] seatSnapshots;
	/**
	 * The talon cards. applyDeal fills this for a talon deal, and restoreState copies the centre
	 * row into it. revealedCards holds the cards a seat put aside through applyRevealCards.
	 */
	private CardGroup talonCards;
	private CardGroup revealedCards;

	/**
	 * Local seat that owns the talon or the revealed cards, or -1 when none does. showTalon and
	 * showCards branch on it.
	 */
	private int talonSeat;

	/**
	 * Time of the last card placed by playCard. Zero means no card since the last trick was
	 * collected, and applyTrick then clears the trick immediately.
	 */
	private long trickStart = 0;
	
	private static final int BOARD_WIDTH = 200;
	private static final int BOARD_HEIGHT = 200;
	private static final int GAME_SEAT_HEIGHT = 100+56;
	private static final int SEAT_WIDTH = 200;
	private static final int COMPACT_BOARD_HEIGHT = 113;
	private static final int COMPACT_BOARD_WIDTH = 111;
	private static final int COMPACT_SEAT_HEIGHT = 65;
	private static final int COMPACT_LABEL_WIDTH = 111;
	
	public Game gameInfo = new Game();
	
	/**
	 * Server seat that maps to local seat 0.
	 */
	private int seatOffset;
	/**
	 * The elapsed-time display shows elapsedBase plus the wall-clock time since timerStart, both
	 * in milliseconds.
	 */
	public long elapsedBase;
	public long timerStart;
	public boolean blockCardView = false;
	public boolean sideChatVisible = false;
	
	/**
	 * Stop flag of the running elapsed-time thread, or null when none runs. Setting its value to
	 * true makes that thread's loop exit.
	 */
	private Holder<Boolean> timerRunning = null;

	/**
	 * When true, a pending choice is answered with option 0 without waiting for the user.
	 */
	private boolean autoChoose = false;

	private Callback choiceCallback = new Callback();
	private Callback leadCallback = new Callback();
	/**
	 * A card from another seat held back by applyTrick until the lead request for the local player
	 * arrives. pendingSeat is -1 when nothing is held.
	 */
	private int pendingSeat = -1;
	private ByteId pendingCardId = null;
	private Card pendingCard = null;
	private int pendingNextSeat = -1;
	private Callback discardCallback = new Callback();
	
	private RunnableTimerTask trickTimer = null;
	/**
	 * One bubble timer per local seat. The array is sized 3 to match the three seat panels.
	 */
	private RunnableTimerTask[] bubbleTimers = new RunnableTimerTask[3];
	
	public static final int BUTTON_SIZE = 30;
	/**
	 * Tooltips, buttons and actions are indexed by GameAction ordinal. A null entry means the
	 * action has none.
	 */
	private String[] tooltips = new String[GameAction.COUNT];
	private JButton[] buttons = new JButton[GameAction.COUNT];
	@SuppressWarnings("rawtypes")
	private Action[] actions = new Action[GameAction.COUNT];

	private boolean showingCards = false;
	
	public SeatPanel[] getSeats() {return seats;}
	public CardRowComponent getHandPanel() {return handPanel;}
	public CardRowView getTalonWindow() {return talonWindow;}
	
	public void setTalonVisible(boolean visible) {talonVisible = visible;}
	
	public GameHistoryDialog getHistoryPanel() {
		return historyPanel;
	}

	/**
	 * Builds the fixed component tree once: three seat panels, the hand/trick panel and its choice
	 * overlay, the centre pane, the talon view and the score list. Offsets are derived from the
	 * board constants: seatHeight 200 and seatWidth 400. The panel also registers itself in
	 * App.tablePanels.
	 */
	public void initLayout() {
		seats = new SeatPanel[3];
		// Seat panels are created for local indices 0 to 2, where 0 is this player.
		for (int i = 0; i < 3; i ++) seats[i] = new SeatPanel(i);
		
		mySeat = seats[0];
		rightSeat = seats[1];
		leftSeat = seats[2];

		talonWindow = new CardRowView();
		talonWindow.setModel(new CardRow());
		talonWindow.getModel().setRevealed(false);
		talonWindow.setVisible(false);
		talonVisible = false;
		
		setOpaque(true);
		setBackground(Palette.color(2));
		
		cardLayer.setOpaque(true);
		cardLayer.setBackground(Palette.color(2));
		
		// With both board constants at 200, seatWidth is 400 and seatHeight is 200. The anchor
		// offsets below are built from these two sums.
		int seatWidth = BOARD_HEIGHT + BOARD_WIDTH;
		int seatHeight = BOARD_WIDTH;
		
		AnchorConstraints c;
		
		c = new AnchorConstraints();
		c.leftAnchor = 0;
		c.leftOffset = 5+30+150;
		c.rightAnchor = 1;
		c.rightOffset = -5-30-150;
		c.topOffset = seatHeight;
		c.bottomAnchor = 0;
		c.bottomOffset = seatWidth;
		
		cardLayer.add(mySeat, c);
		
		c = new AnchorConstraints();
		c.leftAnchor = 0;
		c.rightAnchor = .5;
		// Both side seats are anchored at the horizontal middle, offset by GAME_SEAT_HEIGHT/2 = 78
		// either way. This leaves a 156-pixel-wide column between them for handPanel.
		c.rightOffset = -GAME_SEAT_HEIGHT/2;
		c.topOffset = 0;
		c.bottomAnchor = 0;
		c.bottomOffset = seatHeight;
		
		cardLayer.add(leftSeat, c);
		
		c = new AnchorConstraints();
		c.leftAnchor = .5;
		c.leftOffset = GAME_SEAT_HEIGHT/2;
		c.rightAnchor = 1;
		c.topOffset = 0;
		c.bottomAnchor = 0;
		c.bottomOffset = seatHeight;
		
		cardLayer.add(rightSeat, c);
		
		handPanel = new CardRowComponent();
		// The choice panel is the hand panel's overlay, so choice, discard and lead prompts appear
		// over the centre row.
		choicePanel = handPanel.overlay;
		handPanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		
		c = new AnchorConstraints();
		c.leftAnchor = .5;
		c.leftOffset = -GAME_SEAT_HEIGHT/2;
		c.rightAnchor = .5;
		c.rightOffset = GAME_SEAT_HEIGHT/2;
		c.topOffset = seatHeight/2-200/2;
		c.bottomAnchor = 0;
		c.bottomOffset = seatHeight/2+200/2;
		
		cardLayer.add(handPanel, c);
		
		centerPane.setBorder(BorderFactory.createLineBorder(new Color(0,0,0), 1));
		centerPane.setBackground(Palette.color(14));
		
		centerPanel.setBackground(Palette.color(14));

		infoPanel = new RoomListPanel();
		infoPanel.setBackground(Palette.color(14));

		chatPanel = new LogPanel();
		chatPanel.setBackground(Palette.color(14));
		
		centerPanel.showInfoPanel();
		centerPanel.setBackground(Palette.color(14));
		
		c = new AnchorConstraints();
		c.leftAnchor = 0;
		c.leftOffset = 5;
		c.rightAnchor = 0;
		c.rightOffset = 175;
		c.topOffset = 5 + seatHeight;
		c.bottomAnchor = 0;
		c.bottomOffset = seatWidth;
		
		cardLayer.add(centerPane, c);

		c = new AnchorConstraints();
		c.leftAnchor = 0;
		c.leftOffset = 180;
		c.rightAnchor = c.leftAnchor;
		c.rightOffset = c.leftOffset + 40;
		c.topOffset = 5 + seatHeight;
		c.bottomAnchor = c.topAnchor;
		c.bottomOffset = c.topOffset + 40;
		
		// The talon view is added at z-index 0 so it is painted above the other components of the
		// layer.
		cardLayer.add(talonWindow, c, 0);
		
		cardLayer.add(tablePanel, new AnchorConstraints(1,-175,1,-5,0,5+seatHeight,0,seatWidth));
		
		setLayout(new ConstraintLayout());
		
		add(cardLayer, new AnchorConstraints());
		
		App.tablePanels.add(this);
	}

	/**
	 * The height is fixed by mode: 405 in GAME and 259 otherwise. The three size overrides below
	 * keep the inherited width and replace only this height.
	 */
	private int preferredHeight() {return (App.mainFrame.mode == GameMode.GAME) ? 405 : 259;}
	
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(super.getPreferredSize().width, preferredHeight());
	}
	
	@Override
	public Dimension getMinimumSize() {
		return new Dimension(super.getMinimumSize().width, preferredHeight());
	}
	
	@Override
	public Dimension getMaximumSize() {
		return new Dimension(super.getMaximumSize().width, preferredHeight());
	}
	
	/**
	 * Binds the players to the seats. Local seat i gets players[(i+startIndex) % n], so with
	 * startIndex 2 local seat 0 is players[2]. It also resets every per-hand structure and creates
	 * a new history dialog for gameInfo.gameID. The second loop reads seatStates[0..2], so at
	 * least three players are expected.
	 */
	public void setPlayers(String[] players, int startIndex, boolean judgeMode) {
		seatOffset = startIndex;

		seatStates = new PlayerTurn[players.length];
		for (int i = 0; i < players.length; i ++) {
			seatStates[i] = new PlayerTurn(players, (i + startIndex) % players.length, tablePanel);
			// Only the local hand starts face up.
			seatStates[i].cardList.setRevealed(i == 0);
			seats[i].playerName = seatStates[i].player.nick;
		}
		
		seatTimers = new SeatTimeoutTask[players.length];
		savedSortFlags = new boolean[players.length];
		seatSnapshots = new CardGroup[seatStates.length];
		for (int i = 0; i < seatSnapshots.length; i ++) seatSnapshots[i] = new CardGroup();
		
		talonCards = new CardGroup();
		revealedCards = new CardGroup();
		
		// No seat owns the talon until a talon deal or a card reveal arrives.
		talonSeat = -1;
		
		trickModel = new HandModel();
		
		// A playable mask of 0 makes no card clickable. applyLead and applyDiscard set a non-zero
		// mask while they wait for input.
		trickModel.setPlayableMask(0);
		trickModel.setRevealed(true);
		
		for (int i = 0; i < 3; i ++) {
			seats[i].setPlayer(seatStates[i]);
			// Only the local seat's board reacts to clicks, and only in GAME mode.
			seats[i].board.setInteractive(App.mainFrame.mode == GameMode.GAME && i == 0);
			
			seats[i].showMessage(tablePanel, mySeat.player.order);
			
			seats[i].updateUser(seatStates[i].player);
		}
		
		handPanel.setModel(trickModel);
		
		tablePanel.setItems(seatStates[0].order);
		seatStates[0].cardList.setPlayableMask(0);
		
		infoPanel.reset();
		
		for (int i = 0; i < seatStates.length; i ++) clearBubble(i);
		
		// In judge mode every hand starts shown.
		setCardsShown(judgeMode);
		
		historyPanel = new GameHistoryDialog(App.mainFrame, GameHistoryDialog.MODE_NARROW, gameInfo.gameID);
	}
	
	/**
	 * A null command means the message needs no reply.
	 */
	private void sendReply(ReplySender client, Command command) {
		if (command != null) client.send(command);
	}
	
	/**
	 * The CMD overloads are the entry points for server messages. Each one delegates to an apply
	 * method and sends whatever reply that method returns. An empty base message only drops any
	 * pending user prompts.
	 */
	public void CMD(ReplySender client, EmptyBaseMessage message) {
		clearCallbacks();
	}

	public void CMD(ReplySender client, CardsDealMessage message) {
		sendReply(client, applyDeal(message));
	}

	public void CMD(ReplySender client, ChoiceMessage message) {
		sendReply(client, applyChoice(message));
	}
	
	public void CMD(ReplySender client, DialogMessage message) {
		sendReply(client, applyPlayerMessage(message));
	}

	public void CMD(ReplySender client, PlayerMessage message) {
		sendReply(client, applyResetSeat(message));
	}

	public void CMD(ReplySender client, CardPlayMessage message) {
		sendReply(client, applyLead(message));
	}

	public void CMD(ReplySender client, TrickMessage message) {
		sendReply(client, applyTrick(message));
	}

	public void CMD(ReplySender client, CountMessage message) {
		sendReply(client, applyDiscard(message));
	}

	public void CMD(ReplySender client, CardIdsMessage message) {
		sendReply(client, applyRevealCards(message));
	}

	public void CMD(ReplySender client, ValuesMessage message) {
		sendReply(client, applyCardValues(message));
	}

	public void CMD(ReplySender client, PictureSlotsMessage message) {
		sendReply(client, applyImages(message));
	}

	public void CMD(ReplySender client, ScoreUpdateMessage message) {
		sendReply(client, applyScores(message));
	}

	public void CMD(ReplySender client, IndexedValueMessage message) {
		sendReply(client, applyInfo(message));
	}

	public void CMD(ReplySender client, ChatSayMessage message) {
		sendReply(client, applyChat(message));
	}

	public void CMD(ReplySender client, StateMessage message) {
		sendReply(client, applyState(message));	
	}

	public void CMD(ReplySender client, ShowCardsMessage message) {
		Command command = applyConfirm(message);
		if (command != null) client.send(command);
	}

	public void CMD(ReplySender client, MessageParamMessage message) {
		Command command = applyNotice(message);
		if (command != null) client.send(command);
	}

	/**
	 * Enables or disables one action button directly, with no reply.
	 */
	public void CMD(ReplySender client, ActionToggleMessage message) {
		setButtonEnabled(message.action, message.enabled);
	}

	// Deal

	private Command applyDeal(CardsDealMessage message) {
		if (message.clearTable) clearTrick();

		int seat = toSeatIndex(message.player);
		boolean showGap = message.highlight;
				
		HandModel model = null;
		SeatPanel panel = null;

		// A negative seat means cards for the centre: the current trick is cleared and the cards
		// go into trickModel.
		if (seat < 0) {
			clearTrick();
			model = trickModel;
		} else {
			model = seatStates[seat].cardList;
			panel = seats[seat];
		}

		if (panel != null) panel.board.animateNext = false;

		// The old playable mask is saved so that selecting the new cards under mask -1 does not
		// leave the hand clickable afterwards.
		int oldIndex = model.getPlayableMask();
		if (showGap) {
			model.setPlayableMask(-1);
		}
		
		int j = 0;
		for (Card card : message.cards) {
			j++;
			
			// Only the last dealt card sets animateNext, so the seat board animates once per deal
			// rather than once per card.
			if (j == message.cards.length && panel != null) panel.board.animateNext = true;

			model.add(card);

		}
			
		// The same sort option is used for every hand, talon and reveal sort in this class.
		boolean sortMode = App.settings().getBoolean("options.reversesort", false);
		model.sort(sortMode, true);

		if (showGap) {
			// The search runs after sorting, so it looks up each dealt card's new position. For
			// example, with two dealt cards, each one is found by equals and selected, and the
			// loop moves on at the first match.
			for (Card card : message.cards) for (int i = 0; i < model.size(); i ++) {
				if (model.get(i).equals(card)) {
					model.select(i);
					break;
				}
			}
			model.setPlayableMask(oldIndex);
		}
		
		// The talon view's model is emptied first, so it shows only this deal's group, face up, at
		// forced index 0.
		if (message.talon) {
			talonSeat = seat;
			
			talonCards.setCards(message.cards);
			talonCards.sort(sortMode, true);

			while (talonWindow.getModel().size() > 0) {
				talonWindow.getModel().remove(0);
			}
			
			talonWindow.getModel().add(talonCards);
			talonWindow.getModel().get(0).setRevealed(true);
			talonWindow.getModel().setRevealed(true);
			talonVisible = true;
			talonWindow.forcedIndex = 0;
			
			talonWindow.setVisible(true);

			Browser.refresh(talonWindow);
		} else if (model == trickModel && handPanel.isSelected() && talonWindow != null && !talonWindow.isVisible() && handPanel != null && handPanel.getCards() != null) {
			CardGroup cards = new CardGroup();
			cards.copyFrom(handPanel.getCards());
			cards.sort(false, false);
			
			while (talonWindow.getModel().size() > 0) {
				talonWindow.getModel().remove(0);
			}
			
			talonWindow.getModel().add(cards);
			talonWindow.getModel().get(0).setRevealed(true);
			talonWindow.getModel().setRevealed(true);
			talonVisible = true;
			talonWindow.forcedIndex = 0;
			
			talonWindow.setVisible(true);

			Browser.refresh(talonWindow);
		}

		return null;
	}

	/**
	 * Runs on the updater thread. Every 500 ms it formats the elapsed time as hours, minutes and
	 * seconds and pushes it into the info panel's TIME field. For example, 3725 seconds gives "1h
	 * 2m 5s". It exits on the first check after stopFlag.value turns true.
	 */
	private void updateElapsed(Holder<Boolean> stopFlag) {
		while (!stopFlag.value) {
			long seconds = (elapsedBase + System.currentTimeMillis()-timerStart)/1000;
			
			IndexedValueMessage info = new IndexedValueMessage();
			
			info.index = GameInfo.TIME;
			info.value = (seconds)/3600 + "h " + (seconds)/60%60+ "m " + (seconds%60) + "s";

			infoPanel.showRoom(info, gameInfo);
				
			CommonUtils.sleepMillis(500);
		}
	}
	
	// Timer
	
	public void startPlayTimer() {
		cancelPlayTimer();
		
		Holder<Boolean> stopFlag = new Holder<Boolean>(false); 
		new Thread(() -> {updateElapsed(stopFlag);}, "PlayingTimerUpdater").start();
		timerRunning = stopFlag;
	}
	
	public void cancelPlayTimer() {
		if (timerRunning != null) {
			timerRunning.value = true;
			timerRunning = null;
		}
	}
	
	// Dialog and choice
	
	public void clearAutoChoose() {
		autoChoose = false;
	}

	/**
	 * Turning auto-choose on also fires any choice already waiting, so an open prompt is answered
	 * at once with option 0.
	 */
	public void setAutoChoose() {
		autoChoose = true;
		choiceCallback.fire();
	}

	// Choice

	private Command applyChoice(ChoiceMessage message) {
		if (message.choiceType == GameEventType.CHOOSE_CONTRACT) startBubble(0);
		highlightSeat(0, false);
		
		if (App.mainFrame.mode != GameMode.SPECTATE && App.mainFrame.mode != GameMode.JUDGE) {
			String[] options = message.options;

			// Localizes the message's own option array in place and removes one leading '~'. The
			// handler's options[value] therefore reads the displayed text.
			for (int i  = 0; i < options.length; i ++) {
				options[i] = App.localize(options[i]);
				if (options[i].startsWith("~")) options[i] = options[i].substring(1);
			}
			
			choicePanel.setOptions(options);

			// Generic and contract choices are centred vertically. Every other choice type uses
			// alignment 1.2.
			if (message.choiceType != GameEventType.GENERIC && message.choiceType != GameEventType.CHOOSE_CONTRACT) {
				choicePanel.setAlignmentY(1.2f);
			} else {
				choicePanel.setAlignmentY(.5f);
			}
			
			choicePanel.setCallback(choiceCallback);
			choicePanel.setVisible(true);

			// On completion, index -1 (nothing selected) or a declined confirmation returns false
			// and leaves the panel open. Otherwise the index is sent when responseID is non-zero,
			// and the panel is hidden and detached. A non-completed call only hides and detaches.
			choiceCallback.setHandler((completed) -> {
				if (completed) {
					int value = autoChoose ? 0 : choicePanel.getSelectedIndex();
					if (value == -1) return false;
					
					String option = options[value];
					
					if (message.choiceType == GameEventType.CHOOSE_CONTRACT && App.settings().getBoolean("options.confirmcontract", false) && (!Dialogs.confirm(App.mainFrame, "Da li ste sigurni da želite da igrate " + option + "?"))) return false;
					if (message.choiceType == GameEventType.LICIT_STEP && (option.equals("Betl") || (option.equals("Sans"))) && !Dialogs.confirm(App.mainFrame, "Da li ste sigurni da želite da igrate " + option + "?")) return false;
					// Finishing the hand closes the window for adding bule or refe, so both
					// buttons are disabled.
					if (message.choiceType == GameEventType.FINISH_HAND) {
						setButtonEnabled(GameAction.inc_refe, false);
						setButtonEnabled(GameAction.inc_bule, false);
					}
					
					if (message.responseID != 0) {
						IntValueMessage response = new IntValueMessage();
						response.responseID = message.responseID;
						response.value = value;
						App.getConnection().send(response);
					}
				}
				choicePanel.setVisible(false);
				choicePanel.setCallback((Callback)null);
				return true;
			});

			if (autoChoose) choiceCallback.fire();
		}
		
		return null;
	}

	// Player message
	
	private Command applyPlayerMessage(DialogMessage message) {
		int id = toSeatIndex(message.player);
		
		String text = message.message;
		
		if (message.activatePlayer) highlightSeat(id, false);
		
		String rawText = App.localize(text);
		
		if (rawText.equals("~~~")) {
			startBubble(id);
		} else if (rawText.startsWith("~SCORE~")) {
			seats[id].statusLabel.setText(rawText.substring(7));
			seats[id].statusLabel.setVisible(true);
		} else {
			clearBubbleIfShown(id);
			seatStates[id].sendChat(rawText);
			if (message.sound) if (id != 0 && rawText.length() > 0 && App.mainFrame.mode == GameMode.GAME) MainFrame.playSound("plink");
		}
		
		return null;
	}
	
	/**
	 * Clears that seat's bubble and cancels its timer.
	 */
	private Command applyResetSeat(PlayerMessage message) {
		clearBubble(toSeatIndex(message.player));
		return null;
	}
	
	// Lead card
	
	private Command applyLead(CardPlayMessage message) {
		if (pendingSeat >= 0) {
			playCard(pendingSeat, pendingCardId, pendingCard, pendingNextSeat, true);
			
			pendingSeat = -1;
			pendingCardId = null;
			pendingCard = null;
			pendingNextSeat = -1;
		}
		
		int id = toSeatIndex(message.player);
		
		highlightSeat(id, false);

		// For other seats only the highlight moves. Outside GAME mode nothing is armed.
		if (id != 0) return null;
		
		if (App.mainFrame.mode != GameMode.GAME) return null;
		
		// Suit 0 allows every card (mask -1). Suit s allows only bit s: suit 2 gives mask 4.
		int flags = -1;
		if (message.suit != 0) flags = (1<<message.suit);

		seatStates[0].cardList.setPlayableMask(flags);
		mySeat.board.setCallback(leadCallback);
		
		// The handler sends the last selected card found when scanning from the end, or returns
		// false when none is selected. With dropToTable the card is moved to the centre locally
		// before the reply is sent. Every completion or cancel restores mask 0 and detaches the
		// callback.
		leadCallback.setHandler((completed) -> {
			if (completed) {
				HandModel model = seatStates[0].cardList;

				ByteId cardID = null;

				for (int i = model.size()-1; i >= 0; i --) {
					if (model.isSelected(i)) {
						cardID = model.get(i).id;
						break;
					}
				}
				
				if (cardID == null) return false;
				
				CardValueMessage reply = new CardValueMessage();

				reply.responseID = message.responseID;
				reply.value = cardID;

				if (message.dropToTable) playCard(0, cardID, null, toSeatIndex(message.nextPlayer), true);

				App.getConnection().send(reply);
			}
			
			seatStates[0].cardList.setPlayableMask(0);
			mySeat.board.setCallback((Callback)null);
			
			return true;
		});

		return null;
	}
	
	// Trick

	private Command applyTrick(TrickMessage message) {
		int id = toSeatIndex(message.player);
		
		ByteId cardID = message.cardID;
		Card pictureCard = message.card;

		if (id != 0 || message.forced) {
			int nextPlayer = toSeatIndex(message.nextPlayer);

			// In a live game, when the next player is local and the trick goes on, the card is
			// held in the pending fields. applyLead then places it just before arming the local
			// hand.
			if (nextPlayer == 0 && message.winner < 0 && App.mainFrame.mode == GameMode.GAME && !message.replay) {
				pendingSeat = id;
				pendingCardId = cardID;
				pendingCard = pictureCard;
				pendingNextSeat = nextPlayer;
			} else {
				playCard(id, cardID, pictureCard, nextPlayer, !message.replay);
			}
		}

		if (message.winner >= 0) {
			highlightSeat(-1, false);
			
			int winner = toSeatIndex(message.trickWinner);

			CardGroup remainingTrick = new CardGroup();
			remainingTrick.setRevealed(message.tricksVisible);
			
			flushTrick();
			
			// Centre cards are copied in reverse slot order into the won group.
			for (int i = trickModel.size()-1; i >= 0; i --) {
				remainingTrick.add(trickModel.get(i));
			}

			for (int i = 0; i < seatStates.length; i ++) {
				CardRow trickList = seatStates[i].cardCollection;

				for (int j = trickList.size()-1; j >= 0; j --) {
					// Won tricks stay face up only for the local seat, and only when tricksVisible
					// is set. Other seats' piles show backs.
					trickList.get(j).setRevealed(message.tricksVisible&&i==0);
				}
				
				trickList.setRevealed(true);
			}
			
			seatStates[winner].cardCollection.add(remainingTrick);
			seats[winner].infoLabel.setText(Integer.toString(seatStates[winner].cardCollection.size()));
			seats[winner].infoLabel.setVisible(true);
			
			if (!message.replay && App.mainFrame.mode == GameMode.GAME) MainFrame.playSound("trick");
			
			long time = 1000;

			// Example: the last card landed 300 ms ago, so the clear is scheduled 700 ms later.
			// Replays, a trickStart of 0, or a delay already past 1000 ms clear at once.
			long delta = System.currentTimeMillis()-trickStart;
			if (message.replay || trickStart == 0 || delta >= time) {
				clearTrick();
			} else {
				cancelTrickTimer();
				trickTimer = new RunnableTimerTask(this::clearTrickLater);
				App.mainFrame.refreshTimer.schedule(trickTimer, time-delta);
			}
			
			trickStart=0;
			
			// The trick end is acknowledged only when the server gave a response id.
			if (message.responseID != 0) {
				ConfirmMessage reply = new ConfirmMessage();
				reply.responseID = message.responseID;
				return reply;
			}
		}

		return null;
	}

	/**
	 * Removes the card from the seat's hand and puts it in that seat's centre slot. A picture
	 * card, when given, is used as the displayed card. Any trick still waiting on its clear timer
	 * is flushed first, and the row is filled to three slots so set() has a target.
	 */
	private void playCard(int id, ByteId cardID, Card pictureCard, int nextPlayer, boolean playSound) {
		Card card = seatStates[id].cardList.takeCard(cardID);
		
		if (pictureCard != null) card = pictureCard;
						
		flushTrick();
		padTrick();
		
		// Slot is (id+1)%3: local seat 0 goes to slot 1, seat 1 to slot 2 and seat 2 to slot 0.
		trickModel.set((id+1) % 3, card);
		
		highlightSeat(nextPlayer, false);
		
		// Starts the 1000 ms minimum display time that applyTrick measures.
		trickStart = System.currentTimeMillis();
		
		if (playSound) if (App.mainFrame.mode == GameMode.GAME) MainFrame.playSound("deal");
	}
	
	// Discard
	
	private Command applyDiscard(CountMessage message) {
		highlightSeat(0, false);
		
		int count = message.count;

		seatStates[0].cardList.setPlayableMask(-1);
		// Selection mode is switched on with argument 2 for the discard and reset by the handler.
		mySeat.board.setSelectionMode(true, 2);

		float oldAlignment = choicePanel.getAlignmentY();
		choicePanel.setAlignmentY(1);
		
		choicePanel.setOptions(new String[] {"Izbaci"});
		
		choicePanel.setCallback(discardCallback);
		choicePanel.setVisible(true);

		discardCallback.setHandler((completed) -> {
			if (completed) {
				List<ByteId> cardIDs = new ArrayList<>();

				HandModel model = seatStates[0].cardList;

				for (int i = 0; i < model.size(); i ++) {
					if (model.isSelected(i)) cardIDs.add(model.get(i).id);
				}

				if (count > 0 && cardIDs.size() != count) return false;

				ByteId[] cardIDArray = new ByteId[cardIDs.size()];

				for (int i  = 0; i < cardIDArray.length; i ++) cardIDArray[i] = cardIDs.get(i);

				CardArrayMessage reply = new CardArrayMessage();
				reply.responseID = message.responseID;
				reply.value = cardIDArray;

				App.getConnection().send(reply);
			}

			choicePanel.setAlignmentY(oldAlignment);
			mySeat.board.setSelectionMode(false, 0);
			seatStates[0].cardList.setPlayableMask(0);
			choicePanel.setVisible(false);

			choicePanel.setCallback((Callback)null);

			return true;
		});

		return null;
	}
	
	// Show cards
	
	private Command applyRevealCards(CardIdsMessage message) {
		int id = toSeatIndex(message.player);
		ByteId[] cardIDs = message.cardIDs;
		
		Card[] cards = new Card[cardIDs.length];
		
		for (int i = 0; i < cardIDs.length; i ++) cards[i] = seatStates[id].cardList.takeCard(cardIDs[i]);
			
		boolean sortMode = App.settings().getBoolean("options.reversesort", false);
		
		seatStates[id].cardList.sort(sortMode, true);
		
		talonSeat = id;
		
		revealedCards.setCards(cards);
		revealedCards.sort(sortMode, true);
		
		CardGroup group = CardGroup.of(cards);
		group.setRevealed(id == 0);
		
		CardRow stack = seats[id].cardStack.getModel();
		while (stack.size() > 0) stack.remove(0);
		
		stack.add(group);
		stack.setRevealed(group.isRevealed());
		
		return null;
	}
	
	/**
	 * Dropping all three handlers means a late user action on an old prompt sends nothing.
	 */
	public void clearCallbacks() {
		choiceCallback.clear();
		leadCallback.clear();
		discardCallback.clear();
	}

	public void cancelAllTimers() {
		if (trickTimer != null) {
			trickTimer.cancel();
		}

		cancelSeatTimers();
	}
	
	public void cancelSeatTimers() {
		if (seatTimers != null) {
			for (int i = 0; i < seatTimers.length; i ++) if (seatTimers[i] != null) seatTimers[i].cancel();
		}
	}
	
	/**
	 * Fills the trick row with Card(0,0) entries up to three slots. A full row is left as is.
	 */
	private void padTrick() {
		for (int i = trickModel.size(); i < 3; i ++) {
			trickModel.add(new Card(0,0));
		}
	}
	
	/**
	 * Clears only when a delayed clear is still pending. A trick that was already cleared is left
	 * alone.
	 */
	private void flushTrick() {
		if (trickTimer != null && trickTimer.active) {
			clearTrick();
		}
	}
	
	private void clearTrick() {
		cancelTrickTimer();

		for (int i = trickModel.size()-1; i >= 0; i --) trickModel.remove(i);
	}

	/**
	 * Setting active to false also stops a clear that already fired but is queued on the event
	 * thread, because clearTrickLater checks the flag there.
	 */
	private void cancelTrickTimer() {
		if (trickTimer != null && trickTimer.active) {
			trickTimer.cancel();
			trickTimer.active = false;
		}
	}

	/**
	 * Runs on the timer thread and hands the clear to the event queue. The active check there
	 * skips it if cancelTrickTimer ran in between.
	 */
	private void clearTrickLater() {
		EventQueue.invokeLater(() -> {
			if (trickTimer.active) {
				clearTrick();
				trickTimer.active = false;
			}
		});
	}
	
	/**
	 * Replaces any running bubble timer for the seat. The bubble is cleared 1000 ms later on the
	 * event queue.
	 */
	private void startBubble(int player) {
		cancelBubble(player);

		bubbleTimers[player] = new RunnableTimerTask(() -> clearBubbleLater(player));
		App.mainFrame.refreshTimer.schedule(bubbleTimers[player], 1000);
	}

	private void clearBubbleIfShown(int player) {
		if (bubbleTimers[player] != null && bubbleTimers[player].active) clearBubble(player);
	}

	/**
	 * Player -1 clears all three seats. Clearing means cancelling the timer and sending an empty
	 * chat line to the seat.
	 */
	private void clearBubble(int player) {
		if (player == -1) {
			for (int i = 0; i < 3; i ++) clearBubble(i);
		} else {
			cancelBubble(player);
			seatStates[player].sendChat("");
		}
	}

	private void cancelBubble(int player) {
		if (bubbleTimers[player] != null && bubbleTimers[player].active) {
			bubbleTimers[player].cancel();
			bubbleTimers[player].active = false;
		}
	}
	
	private void clearBubbleLater(int player) {
		EventQueue.invokeLater(() -> {
			if (bubbleTimers[player].active) {
				clearBubble(player);
				bubbleTimers[player].active = false;
			}
		});

	}

	/**
	 * Each triple adds one value to each of the three columns of the seat's score table.
	 */
	private Command applyCardValues(ValuesMessage message) {
		int id = toSeatIndex(message.player);

		ScoreTable scores = seatStates[id].order;
		
		for (TripleValue value : message.values) {
			scores.addValue(0, value.value0);
			scores.addValue(1, value.value1);
			scores.addValue(2, value.value2);
		}

		return null;
	}

	/**
	 * Image slots come indexed by server seat. Each is rotated to its local seat and set in column
	 * 1 of that seat's score table at message.index.
	 */
	private Command applyImages(PictureSlotsMessage message) {
		for (int source = 0; source < 3; source ++) {
			int target = toSeatIndex(source);

			seatStates[target].order.setIcon(1, message.index, message.images[source]);
		}

		return null;
	}
	
	/**
	 * Example: score {10,-4,6} and points 20 give "   10   |   -4   |   6     [20]   " in the
	 * seat's turn line.
	 */
	private Command applyScores(ScoreUpdateMessage message) {
		int id = toSeatIndex(message.player);

		String text = "   " + Integer.toString(message.score[0]) + "   |   " + Integer.toString(message.score[1]) + "   |   " + Integer.toString(message.score[2]) + "     [" + Integer.toString(message.points) + "]   ";
		
		seatStates[id].setTurn(text);

		return null;
	}
	
	/**
	 * Updates one info field. A contract value is localized before display. Setting LEADER also
	 * resets the centre row: an empty leader with a known dealer pads the row, and a non-empty
	 * leader clears it when a contract is known and pads it otherwise. A DEALER value is also
	 * logged to the chat pane.
	 */
	private Command applyInfo(IndexedValueMessage message) {
		if (message.index == GameInfo.CONTRACT) message.value = App.localize(message.value);
		
		infoPanel.showRoom(message, gameInfo);
		
		if (message.index == GameInfo.LEADER) {
			if (message.value.length() == 0) {
				String nick = infoPanel.getFields().getText(GameInfo.DEALER);
				if (nick != null && nick.length() != 0) resetTable(true, false);
			} else {
				String nick = infoPanel.getFields().getText(GameInfo.CONTRACT);
				if (nick != null && nick.length() != 0) resetTable(true, true);
				else resetTable(true, false);
			}
		} else if (message.index == GameInfo.DEALER) {
			chatPanel.append("", new GameInfo(message.index, message.value).toString());
		}
		
		return null;
	}
	
	/**
	 * Flushes a pending trick, then clears or pads the centre row, and sets whether its cards are
	 * face up.
	 */
	private void resetTable(boolean initContract, boolean showWarning) {
		flushTrick();
	
		if (showWarning) clearTrick();
		else padTrick();
		
		trickModel.setRevealed(initContract);
		
		Browser.refresh(handPanel);
	}
	
	/**
	 * Appends a chat line to the chat pane. Player 44 is labelled "Talon" and gets no bubble. That
	 * branch also avoids indexing seatStates with the unchanged 44 that toSeatIndex returns.
	 */
	private Command applyChat(ChatSayMessage message) {
		int id = toSeatIndex(message.player);
		
		String nickname = "";
		
		if (message.player == 44) {
			nickname = "Talon";
		} else {
			nickname = seatStates[id].player.displayNameFor(App.currentUser);
		}
		
		String text = App.localize(message.text);
		chatPanel.append(nickname, text);
		
		if (message.sayIt && message.player != 44) {
			clearBubbleIfShown(id);
			seatStates[id].sendChat(text);
			
			if (id != 0 && text.length() > 0 && App.mainFrame.mode == GameMode.GAME) MainFrame.playSound("click");

		}
		
		return null;
	}
	
	/**
	 * Dispatches a state code 0 to 7 to its handler. Any other code is ignored. message.replay is
	 * passed to each handler as its flag.
	 */
	private Command applyState(StateMessage message) {
		int method = message.state;
		
		if (method == 0) {
			resetRound(message.replay);
		} else if (method == 1) {
			shuffleDeck(message.replay);
		} else if (method == 2) {
			restoreState(message.replay);
		} else if (method == 3) {
			showTalon(message.param1, message.replay);
		} else if (method == 4) {
			setLeadPanelVisible(message.param1 != 0, message.replay);
		} else if (method == 5) {
			disableGameButtons(message.replay);
		} else if (method == 6) {
			showCards(message.replay);
		} else if (method == 7) {
			resetBoard(message.replay);
		}
		
		return null;
	}
	
	// Confirm
	
	private Command applyConfirm(ShowCardsMessage message) {
		if (message.showCards) for (int i = 1; i < 3; i ++) setSeatRevealed(i, true);
		
		String text = App.localize(message.message);
		
		boolean answer = Dialogs.confirm(App.mainFrame, text);
		
		if (message.showCards) for (int i = 1; i < 3; i ++) setSeatRevealed(i, false);

		AnswerMessage reply = new AnswerMessage();
		
		reply.requestID = message.requestID;
		reply.answer = answer;
		
		return reply;
	}
	
	// Notice

	private Command applyNotice(MessageParamMessage message) {
		// The notice with param 55 is shown only while the "options.noFallTakeAllMessage" setting
		// is true. Every other notice is always shown.
		boolean showIt = true;
		
		if (message.param == 55 && !App.settings().getBoolean("options.noFallTakeAllMessage", false)) showIt = false;
		
		if (showIt) {
			String text = App.localize(message.message);
			Dialogs.info(App.mainFrame, text);
		}
		
		return null;
	}
	
	/**
	 * Id -1 matches no seat, so every highlight is removed.
	 */
	private void highlightSeat(int id, boolean toggle) {
		for (int i = 0; i < 3; i ++) seats[i].updateHighlight(id == i, toggle);
	}
	
	/**
	 * Empties the table for a new round: bubbles, highlights, trick, hands, won piles, card
	 * stacks, talon and chat. In GAME mode, when setContract is false and the history dialog shows
	 * a selected hand, it reloads that hand. A selection at or past the second-to-last entry jumps
	 * to the newest played hand: with 5 entries, index 3 or 4 becomes gameInfo.playedHands().
	 */
	private void resetRound(boolean setContract) {
		clearBubble(-1);
		highlightSeat(-1, true);
		
		clearTrick();
		
		trickStart = 0;

		for (PlayerTurn seat : seatStates) {
			seat.cardList.clear();
			seat.cardCollection.clear();
		}

		for (SeatPanel seat : seats) {
			seat.handView.alwaysShow = false;

			seat.infoLabel.setVisible(false);
			while (seat.cardStack.getModel().size() > 0) seat.cardStack.getModel().remove(0);

			seat.board.talon = null;
			
			seat.updateHighlight(false, false);
		}
		
		// showWarning true clears the centre row, and initContract false shows it face down.
		resetTable(false, true);
		
		handPanel.setLayoutMode(CardRowComponent.LayoutMode.TWO_CARDS);
		while (talonWindow.getModel().size() > 0) talonWindow.getModel().remove(0);

		talonWindow.getModel().setRevealed(false);
		talonVisible = false;
		talonWindow.forcedIndex = -1;
		talonWindow.setVisible(false);
		Browser.refresh(talonWindow);

		handPanel.hand = null;
		
		mySeat.warningLabel.setVisible(false);
		
		talonSeat = -1;
		
		chatPanel.clear();
		
		if (!setContract && historyPanel.isVisible() && App.mainFrame.mode == GameMode.GAME && historyPanel.thirdTab.selectedHand != null) {
			int handID = historyPanel.thirdTab.selectedHand.handID;
			if (handID >= historyPanel.secondTab.hands.size() - 1) handID = gameInfo.playedHands();
			historyPanel.secondTab.requestHands(gameInfo.gameID, handID);
		}
	}

	/**
	 * The shuffle sound plays only in GAME mode and only when the state is not a replay.
	 */
	private void shuffleDeck(boolean resetCards) {
		clearBubble(-1);
		
		for (PlayerTurn seat : seatStates) seat.cardList.clear();
		
		if (!resetCards) if (App.mainFrame.mode == GameMode.GAME) MainFrame.playSound("shuffle");
	}
	
	/**
	 * Snapshots every hand and the centre row before play starts. showCards later rebuilds the
	 * end-of-hand view from these copies.
	 */
	private void restoreState(boolean showTitle) {
		centerPanel.enableAuction();
		
		for (int i = 0; i < seatStates.length; i ++) seatSnapshots[i].copyFrom(seatStates[i].cardList);
		
		talonCards.copyFrom(handPanel.getCards());
		
		if (App.mainFrame.mode == GameMode.GAME) setButtonEnabled(GameAction.abort_deal, true);
	}

	private void setLeadPanelVisible(boolean state, boolean multiplayer) {
		mySeat.warningLabel.setVisible(state);
	}
	
	/**
	 * Switches the centre to the wave layout and shows the talon. Without a talonSeat the talon
	 * view is shown face down. Otherwise only the local card stack is face up and the talon view
	 * is hidden. Bubble timers then start for all three seats.
	 */
	private void showTalon(int role, boolean takeAll) {
		handPanel.setLayoutMode(CardRowComponent.LayoutMode.WAVE);
		
		if (App.mainFrame.mode != GameMode.JUDGE) centerPanel.disableAuction(); else centerPanel.selectInfo();
		
		if (talonSeat == -1) {
			while (talonWindow.getModel().size() > 0) talonWindow.getModel().remove(0);
			talonWindow.getModel().add(talonCards);
			
			CardGroup group = talonWindow.getModel().get(0);
			group.setRevealed(false);
			
			talonWindow.getModel().setRevealed(false);
			
			talonVisible = false;

			talonWindow.setVisible(true);
		} else {
			for (int i = 0; i < seats.length; i ++) {
				CardRowView cardStack = seats[i].cardStack;
				
				cardStack.getModel().setRevealed(i == 0);
			}
			
			talonWindow.setVisible(false);
		}

		Browser.refresh(talonWindow);
		
		// In GAME mode, when the role maps to the local seat and "options.nofollowothercards" is
		// true, both other hands and the talon view are revealed. When the role maps to another
		// seat, that seat's board is hidden. Role -1 maps to -1 and changes nothing.
		if (App.mainFrame.mode == GameMode.GAME) {
			int id = toSeatIndex(role);
			
			if (id == 0) {
				if (App.settings().getBoolean("options.nofollowothercards", true)) {
					setSeatRevealed((id + 1) % 3, true);
					setSeatRevealed((id + 2) % 3, true);
					setSelection(-3, -1, true);
				}
			} else if (id != -1) {
				setSeatVisible(id, false);
			}
		}
		
		clearTrick();
		
		for (int i = 0; i < 3; i ++) startBubble(i);
	}
	
	private void disableGameButtons(boolean restoreCards) {
		if (App.mainFrame.mode == GameMode.GAME) {
			setButtonEnabled(GameAction.my_mistake, false);
			setButtonEnabled(GameAction.abort_deal, false);
			setButtonEnabled(GameAction.no_fall_take_all, false);
			setButtonEnabled(GameAction.take_fall, false);
		}
	}
	
	/**
	 * End-of-hand display. Each hand is rebuilt from its snapshot. The talon seat also gets the
	 * talon cards and loses the revealed cards, then every hand is sorted. Other seats are face up
	 * only when "options.endturnviewcards" is true and blockCardView is false.
	 */
	private void showCards(boolean takeAll) {
		for (int i = 0; i < 3; i ++) {
			// Animation is off while the hands are rebuilt and turned back on before the final
			// refresh, so the boards animate once.
			seats[i].board.animateNext = false;
			seats[i].board.setVisible(true);
		}
		
		for (int i = 0; i < seatStates.length; i ++) {
			CardGroup cards = seatStates[i].cardList;

			cards.copyFrom(seatSnapshots[i]);

			if (i == talonSeat) {
				for (int j = 0; j < talonCards.size(); j ++) cards.add(talonCards.get(j));
				for (int j = 0; j < revealedCards.size(); j ++) cards.remove(cards.indexOf(revealedCards.get(j)));
			}

			cards.sort(App.settings().getBoolean("options.reversesort", false), true);
			cards.setRevealed(((App.settings().getBoolean("options.endturnviewcards", true)&&!blockCardView) || i == 0));
			
			seats[i].board.talon = talonCards;
		}

		flushTrick();

		// The centre shows the talon when no seat took it. Otherwise it shows the revealed cards,
		// with the talon attached as handPanel.hand.
		if (talonSeat == -1) {
			handPanel.getCards().copyFrom(talonCards);
			handPanel.hand = null;
		} else {
			handPanel.getCards().copyFrom(revealedCards);
			handPanel.hand = talonCards;
		}
		
		handPanel.setLayoutMode(CardRowComponent.LayoutMode.TWO_CARDS);
		handPanel.getCards().setRevealed(true);
		
		for (int i = 0; i < 3; i ++) seats[i].handView.alwaysShow = true;
		
		for (int i = 0; i < 3; i ++) while (seats[i].cardStack.getModel().size() > 0) seats[i].cardStack.getModel().remove(0);
		
		while (talonWindow.getModel().size() > 0) talonWindow.getModel().remove(0);
		talonWindow.setVisible(false);
		Browser.refresh(talonWindow);
		
		for (int i = 0; i < 3; i ++) {
			seats[i].board.animateNext = true;
			seats[i].board.refreshCards();
		}
		
		if (App.mainFrame.mode == GameMode.GAME) {
			MainFrame.playSound("hand");
			
			// Adding bule or refe is enabled only when the DEALER info field equals the local
			// player's nick.
			String contractByNick = infoPanel.getFields().getText(GameInfo.DEALER);
			if (contractByNick != null && contractByNick.equals(mySeat.player.player.nick)) {
				setButtonEnabled(GameAction.inc_bule, true);
				setButtonEnabled(GameAction.inc_refe, true);
			}
		}
	}
	
	/**
	 * Resets the per-hand view. Seat timers stop, bule and refe buttons are disabled, the other
	 * seats go face down and visible again, and bubbles clear. Five info fields are emptied
	 * through applyInfo. LEADER comes after DEALER and CONTRACT, so it finds the dealer empty and
	 * leaves the centre row alone.
	 */
	private void resetBoard(boolean multiplayer) {
		cancelSeatTimers();
		
		if (App.mainFrame.mode == GameMode.GAME) {
			setButtonEnabled(GameAction.inc_bule, false);
			setButtonEnabled(GameAction.inc_refe, false);
		}
		
		for (int i = 1; i < 3; i ++) {
			setSeatRevealed(i, false);
			setSeatVisible(i, true);
		}
		
		for (int i = 0; i < 3; i ++) clearBubble(i);
		
		IndexedValueMessage info = new IndexedValueMessage();
		
		info.value = "";
		
		info.index = GameInfo.DEALER;
		applyInfo(info);
		
		info.index = GameInfo.CONTRACT;
		applyInfo(info);

		info.index = GameInfo.VALUE;
		applyInfo(info);
		
		info.index = GameInfo.LEADER;
		applyInfo(info);
		
		info.index = GameInfo.FOLLOW;
		applyInfo(info);
	}
	
	/**
	 * Sets both the hand and the card stack of the seat face up or down, then repaints the seat.
	 */
	public void setSeatRevealed(int id, boolean state) {
		seatStates[id].cardList.setRevealed(state);
		seats[id].cardStack.getModel().setRevealed(state);
		Browser.refresh(seats[id]);
	}
	
	private void setSeatVisible(int id, boolean state) {
		seats[id].board.setVisible(state);
	}

	/**
	 * Shows a seat's hand face up for 20 seconds, then restores the earlier state. If a timer is
	 * still active, its saved flag is restored first. Otherwise the forced true value would be
	 * saved as the original.
	 */
	public void startSeatTimer(int player) {
		int id = toSeatIndex(player);
		
		HandModel list = seatStates[id].cardList;
		
		if (seatTimers[id] != null && seatTimers[id].active) {
			seatTimers[id].active = false;
			seatTimers[id].cancel();

			list.setRevealed(savedSortFlags[id]);
		}
		
		savedSortFlags[id] = list.isRevealed();
		
		list.setRevealed(true);
		
		seatTimers[id] = new SeatTimeoutTask(id, this::onSeatTimeout);
		App.mainFrame.refreshTimer.schedule(seatTimers[id], 20000);
	}
	
	/**
	 * Called on the event queue by SeatTimeoutTask after 20 s. It restores the saved flag and
	 * drops the timer.
	 */
	private void onSeatTimeout(Integer id) {
		seatStates[id.intValue()].cardList.setRevealed(savedSortFlags[id.intValue()]);
		seatTimers[id.intValue()] = null;
	}

	/**
	 * A seat index selects that seat's won tricks. -3 selects the talon view and also sets the
	 * view and talonVisible. Any other value is ignored. A negative cardIndex applies the state to
	 * every group, and an index past the end changes nothing.
	 */
	private void setSelection(int who, int cardIndex, boolean state) {
		CardRow cardList;
		
		if (who >= 0 && who < seatStates.length) {
			cardList = seatStates[who].cardCollection;
		} else if (who == -3) {
			cardList = talonWindow.getModel();
			cardList.setRevealed(state);
			talonVisible = state;
		} else {
			return;
		}
		
		if (cardIndex < 0) {
			for (int i = cardList.size()-1; i >= 0; i --) cardList.get(i).setRevealed(state);
		} else {
			if (cardIndex < cardList.size()) cardList.get(cardIndex).setRevealed(state);
		}
	}
	
	// prazan sto, kada partija prestane da se prikazuje
	public void clearTable() {
		clearCallbacks();
		hideHistory();
		if (seatStates != null) resetRound(true);
		infoPanel.reset();
	}
	
	public void hideHistory() {
		if (historyPanel != null) historyPanel.setVisible(false);
	}
	
	/**
	 * Rebuilds the layer for the current mode: full-size boards in GAME mode and compact ones
	 * otherwise. The button bar is placed only in SPECTATE and JUDGE mode.
	 */
	public void rebuildLayout() {
		cardLayer.removeAll();

		if (App.mainFrame.mode == GameMode.GAME) {
			layoutSeats(BOARD_WIDTH, BOARD_HEIGHT, GAME_SEAT_HEIGHT, SEAT_WIDTH, 200);
		} else {
			// Compact sizes: seatHeight is 111 and seatWidth is 113+111 = 224.
			layoutSeats(COMPACT_BOARD_HEIGHT, COMPACT_BOARD_WIDTH, COMPACT_SEAT_HEIGHT, COMPACT_LABEL_WIDTH, 143);
		}
		
		rebuildButtons();
	
		if (App.mainFrame.mode == GameMode.SPECTATE || App.mainFrame.mode == GameMode.JUDGE) {
			AnchorConstraints c = new AnchorConstraints();
			c.leftAnchor = 0;
			c.leftOffset = 5+30+145;
			c.rightAnchor = 1;
			c.rightOffset = -5-30-145;
			c.topAnchor = 0;
			c.topOffset = COMPACT_LABEL_WIDTH+COMPACT_BOARD_HEIGHT;
			c.bottomAnchor = 0;
			c.bottomOffset = COMPACT_LABEL_WIDTH+COMPACT_BOARD_HEIGHT+30;
			
			cardLayer.add(buttonPanel, c);
		}
		
		updateSpectatorLabel();
		
		cardLayer.revalidate();
	}
	
	/**
	 * Same placement as initLayout, built from the given sizes. seatHeight is board_width and
	 * seatWidth is board_width + board_height. side_height sets how far below the seats the centre
	 * pane and score list reach.
	 */
	private void layoutSeats(int board_height, int board_width, int seat_height, int seat_width, int side_height) {
		AnchorConstraints c;
		
		int seatWidth = board_width + board_height;
		int seatHeight = board_width;
		
		c = new AnchorConstraints();
		c.leftAnchor = 0;
		c.leftOffset = 5+30+150;
		c.rightAnchor = 1;
		c.rightOffset = -5-30-150;
		c.topOffset = seatHeight;
		c.bottomAnchor = 0;
		c.bottomOffset = seatWidth;
		
		cardLayer.add(mySeat, c);

		c = new AnchorConstraints();
		c.leftAnchor = 0;
		c.rightAnchor = .5;
		c.rightOffset = -seat_height/2;
		c.topOffset = 0;
		c.bottomAnchor = 0;
		c.bottomOffset = seatHeight;
		
		cardLayer.add(leftSeat, c);

		c = new AnchorConstraints();
		c.leftAnchor = .5;
		c.leftOffset = seat_height/2;
		c.rightAnchor = 1;
		c.topOffset = 0;
		c.bottomAnchor = 0;
		c.bottomOffset = seatHeight;
		
		cardLayer.add(rightSeat, c);

		c = new AnchorConstraints();
		c.leftAnchor = .5;
		c.leftOffset = -seat_height/2;
		c.rightAnchor = .5;
		c.rightOffset = seat_height/2;
		c.topOffset = seatHeight/2-seat_width/2;
		c.bottomAnchor = 0;
		c.bottomOffset = seatHeight/2+seat_width/2;
		
		cardLayer.add(handPanel, c);

		c = new AnchorConstraints();
		c.leftAnchor = 0;
		c.leftOffset = 5;
		c.rightAnchor = 0;
		c.rightOffset = 175;
		c.topOffset = 5 + seatHeight;
		c.bottomAnchor = 0;
		c.bottomOffset = seatHeight + side_height;
		
		cardLayer.add(centerPane, c);

		c = new AnchorConstraints();
		c.leftAnchor = 0;
		c.leftOffset = 180;
		c.rightAnchor = c.leftAnchor;
		c.rightOffset = c.leftOffset + 40;
		c.topOffset = 5 + seatHeight;
		c.bottomAnchor = c.topAnchor;
		c.bottomOffset = c.topOffset + 40;
		
		cardLayer.add(talonWindow, c, 0);
		
		cardLayer.add(tablePanel, new AnchorConstraints(1,-175,1,-5,0,5+seatHeight,0,seatHeight+side_height));
	}
	
	/**
	 * Creates the buttons for the current mode. In GAME mode the buttons form two rows: index id
	 * goes to column id/2 and row id%2, so 16 buttons fill 8 columns. Buttons not in the mode's
	 * enabled list start disabled, and setButtonEnabled turns them on later.
	 */
	private void rebuildButtons() {
		buttonPanel.removeAll();
		
		GameAction[] gameSource = {
				GameAction.previous_hands,
				GameAction.members_list,
				GameAction.inc_bule,
				GameAction.inc_refe,
				GameAction.abort_game,
				GameAction.discard_game,
				GameAction.abort_deal,
				GameAction.my_mistake,
				GameAction.take_fall,
				GameAction.no_fall_take_all,
				GameAction.no_spectators,
				GameAction.dont_show_cards,
				GameAction.call_judge,
				GameAction.game_statistics,
				GameAction.settings,
				GameAction.quit_game
				};
		
		GameAction[] gameEnabled = {
				GameAction.settings,
				GameAction.previous_hands,
				
				GameAction.abort_game,
				GameAction.discard_game,
				GameAction.no_spectators,
				GameAction.dont_show_cards,
				GameAction.game_statistics,
				
				GameAction.members_list,
				GameAction.call_judge,
				GameAction.quit_game
				};
		
		GameAction[] spectateEnabled = {
				GameAction.previous_hands,
				GameAction.view_all_cards,
				GameAction.game_statistics,
				
				GameAction.quit_spectating,
		};
		
		GameAction[] judgeEnabled = {
				GameAction.previous_hands,
				GameAction.judge_view_log,
				
				GameAction.do_judge,
				GameAction.judge_abort,
				
				GameAction.game_statistics,
				
				GameAction.finish_judge,
		};
		
		GameAction[] source = null;
		GameAction[] enabled = null;

		if (App.mainFrame.mode == GameMode.GAME) {
			source = gameSource;
			enabled = gameEnabled;
		} else if (App.mainFrame.mode == GameMode.SPECTATE) {
			// Spectators and judges only get buttons that start enabled, so one list serves as
			// both source and enabled set.
			source = spectateEnabled;
			enabled = spectateEnabled;
		} else if (App.mainFrame.mode == GameMode.JUDGE) {
			source = judgeEnabled;
			enabled = judgeEnabled;
		}
		
		AnchorConstraints c;
		
		int maxX = 0, maxY = 0;

		if (source != null && enabled != null) {
			for (int id = 0; id < source.length; id ++) {
				GameAction entry = source[id];
				if (entry == null) continue;
				
				boolean b = false;
				
				for (int i = 0; i < enabled.length; i ++) if (entry == enabled[i]) {b = true; break;}

				JButton button = createButton(entry, b);

				buttons[entry.ordinal()] = button;
				
				// In game mode the buttons are laid out in two rows
				int x = id, y = 0;
				if (App.mainFrame.mode == GameMode.GAME) {x = id/2; y = id%2;}
				
				if (x > maxX) maxX = x;
				if (y > maxY) maxY = y;
				
				c = new AnchorConstraints();
				
				c.leftAnchor = 0;
				c.leftOffset = x*30;
				c.rightAnchor = 0;
				c.rightOffset = (x+1)*30;
				c.topAnchor = 0;
				c.topOffset = y*30;
				c.bottomAnchor = 0;
				c.bottomOffset = (y+1)*30;
				
				buttonPanel.add(button, c);
			}
		}
		
		// Content size is one 30-pixel cell plus 30 per extra column and row. For example, 16 GAME
		// buttons give 240 by 60, and 4 spectator buttons give 120 by 30.
		if (buttonPanel.getLayout() instanceof ConstraintLayout) {
			((ConstraintLayout)buttonPanel.getLayout()).setContentSize(30+maxX*30, 30+maxY*30);
		}
		
		if (App.mainFrame.mode == GameMode.GAME) buttonPanel.setBackground(Palette.color(1)); else buttonPanel.setBackground(Palette.color(2));

		buttonPanel.revalidate();
	}
	
	/**
	 * Fills the tooltips and local actions. It must run before rebuildButtons, because
	 * createButton reads these arrays. An action left unset falls back to ActionCommand, which
	 * sends the action to the server.
	 */
	public void initButtons() {
		buttonPanel.setBackground(Palette.color(1));

		tooltips[GameAction.settings.ordinal()] = "Podešavanja";
		tooltips[GameAction.previous_hands.ordinal()] = "Prethodne ruke";
		tooltips[GameAction.inc_bule.ordinal()] = "Dodavanje bula. Moguće je samo na kraju ruke pre klika na Sledeće deljenje.";
		tooltips[GameAction.inc_refe.ordinal()] = "Dodavanje refea. Moguće je samo na kraju ruke pre klika na Sledeće deljenje.";
		tooltips[GameAction.abort_game.ordinal()] = "Sporazumni prekid partije. Ne podleže sankcijama.\nPartija se automatski svodi na 0 ukoliko se ne nastavi u roku od 48h.";
		tooltips[GameAction.discard_game.ordinal()] = "Predlog za otpis partije";
		tooltips[GameAction.abort_deal.ordinal()] = "Poništi ruku";
		tooltips[GameAction.my_mistake.ordinal()] = "Odlazak u bulu";
		tooltips[GameAction.take_fall.ordinal()] = "Prihvatam pad";
		tooltips[GameAction.no_fall_take_all.ordinal()] = "Nemam pad/Nosim sve";
		tooltips[GameAction.no_spectators.ordinal()] = "Zabrani/dozvoli kibic";
		tooltips[GameAction.dont_show_cards.ordinal()] = "Prikaz karata na kraju ruke";
		tooltips[GameAction.call_judge.ordinal()] = "Pozovi sudiju";
		tooltips[GameAction.quit_game.ordinal()] = "Izlaz iz partije";
		tooltips[GameAction.view_all_cards.ordinal()] = "Sve karte";
		tooltips[GameAction.quit_spectating.ordinal()] = "Prekini kibicovanje";
		tooltips[GameAction.judge_view_log.ordinal()]  = "Partijski log";
		tooltips[GameAction.do_judge.ordinal()] = "Presudi!";
		tooltips[GameAction.judge_discard.ordinal()] = "Otpiši partiju!";
		tooltips[GameAction.judge_abort.ordinal()] = "Prekini partiju!";
		tooltips[GameAction.finish_judge.ordinal()] = "Završi suđenje";
		tooltips[GameAction.show_chat.ordinal()] = "Prikaži čet";
		tooltips[GameAction.game_statistics.ordinal()] = "Statistika partije";
		tooltips[GameAction.members_list.ordinal()] = "Prikaz spiska članova u klubu";
		
		actions[GameAction.settings.ordinal()] = ActionFactory.action("", () -> App.mainFrame.openSettings(GameOptionsPanel.class));
		actions[GameAction.previous_hands.ordinal()] = ActionFactory.action("", this::showHistory);
		actions[GameAction.inc_bule.ordinal()] = ActionFactory.action("", this::askAddBule);
		actions[GameAction.inc_refe.ordinal()] = ActionFactory.action("", this::askAddRefea);
		actions[GameAction.my_mistake.ordinal()] = ActionFactory.action("", this::confirmMyMistake);
		actions[GameAction.view_all_cards.ordinal()] = ActionFactory.action("", this::toggleShowCards);
		actions[GameAction.quit_spectating.ordinal()] = ActionFactory.action("", this::sendQuitSpectating);
		actions[GameAction.judge_view_log.ordinal()] = ActionFactory.action("", this::openGameLog);
		actions[GameAction.do_judge.ordinal()] = ActionFactory.action("", this::openJudgement);
		actions[GameAction.judge_discard.ordinal()] = ActionFactory.action("", this::confirmDiscardGame);
		actions[GameAction.judge_abort.ordinal()] = ActionFactory.action("", this::confirmAbortGame);
		actions[GameAction.finish_judge.ordinal()] = ActionFactory.action("", this::sendEmptyQuery);
		actions[GameAction.show_chat.ordinal()] = ActionFactory.action("", this::openChat);
		actions[GameAction.game_statistics.ordinal()] = ActionFactory.action("", this::openGameStatistics);
		actions[GameAction.members_list.ordinal()] = ActionFactory.action("", this::toggleSideChat);
	}
	
	/**
	 * Builds one button. The icon is loaded from "resources/images/icons/<action>.gif" and skipped
	 * when that resource is absent. The tooltip is set only when one is defined.
	 */
	private JButton createButton(GameAction command, boolean enabled) {
		@SuppressWarnings("rawtypes")
		Action act = actions[command.ordinal()];
		if (act == null) act = new ActionCommand(command);
		
		JButton button = ComponentFactory.createButton(act);

		URL imageLocation = AppConfig.class.getClassLoader().getResource("resources/images/icons/" + command + ".gif");
		if (imageLocation != null) button.setIcon(new ImageIcon(Browser.loadCompatibleImage(imageLocation)));
		
		String tooltipText = tooltips[command.ordinal()];
		if (tooltipText != null) button.setToolTipText(tooltipText);
		
		button.setEnabled(enabled);
		button.setFocusable(false);
		
		return button;
	}
	
	/**
	 * Does nothing for an action with no button in the current mode.
	 */
	public void setButtonEnabled(GameAction command, boolean enabled) {
		JButton button = buttons[command.ordinal()];
		if (button != null) button.setEnabled(enabled);
	}
	
	/**
	 * Default handler for actions with no local code. It sends an ActionMessage carrying the
	 * action.
	 */
	private static class ActionCommand extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private GameAction command;
		
		public ActionCommand(GameAction command) {
			this.command = command;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			ActionMessage message = new ActionMessage();
			
			message.action = command;
			
			App.getConnection().send(message);
		}
	}
	
	/**
	 * Asks for bule to add. The number must be even with magnitude 2 to 500, so -4 is sent and 7
	 * is refused. Unparsable text becomes 0, which is even but fails the range check. An empty
	 * input or cancel sends nothing.
	 */
	private void askAddBule() {
		String text = Dialogs.input(App.mainFrame, "Koliko bula želite da dodate?", "");
		
		if (text == null || text.length() == 0) return;
		
		int bule = Values.parseIntOrDefault(text, 0);
		
		if (bule % 2 != 0) {
			Dialogs.info(App.mainFrame, "Uneti broj nije paran.");
			return;
		}
		
		if (Math.abs(bule) < 2 || Math.abs(bule) > 500) {
			Dialogs.info(App.mainFrame, "Broj mora da bude od 2 do 500.");
			return;
		}
		
		ActionMessage message =  new ActionMessage();
		
		message.action = GameAction.inc_bule;
		message.param = bule;
		
		App.getConnection().send(message);
	}
	
	/**
	 * Asks for refe to add, from 1 to 10. Unparsable text becomes 0 and is refused as not
	 * positive.
	 */
	private void askAddRefea() {
		String text = Dialogs.input(App.mainFrame, "Koliko refea želite da dodate?", "");
		
		if (text == null || text.length() == 0) return;
		
		int refeas = Values.parseIntOrDefault(text, 0);
		
		if (refeas <= 0) {
			Dialogs.info(App.mainFrame, "Niste uneli pozitivan broj.");
			return;
		}
		
		if (refeas > 10) {
			Dialogs.info(App.mainFrame, "Broj ne sme da bude veći od 10.");
			return;
		}
		
		ActionMessage message =  new ActionMessage();
		
		message.action = GameAction.inc_refe;
		message.param = refeas;
		
		App.getConnection().send(message);
	}
	
	/**
	 * Opens history at the latest played hand of this game.
	 */
	private void showHistory() {
		historyPanel.setVisible(true);
		historyPanel.secondTab.requestHands(gameInfo.gameID,gameInfo.playedHands());
	}
	
	private void openChat() {
		chatWindow().setVisible(true);
	}
	
	// prozor u kome je cet partije
	public Window chatWindow() {
		return SwingUtilities.getWindowAncestor(App.mainFrame.chatView);
	}
	
	/**
	 * Turns show-all on or off for every seat board and the hand panel. The talon view stays face
	 * up if it already was.
	 */
	private void setCardsShown(boolean show) {
		showingCards = show;
		handPanel.setSelected(show);
		handPanel.rebuildState();
		
		for (SeatPanel seat : seats) {
			seat.board.setShowAll(show);
			seat.board.refreshCards();
			seat.handView.alwaysShow = show;
			Browser.refresh(seat.handView);
		}
		
		talonWindow.getModel().setRevealed(talonVisible || show);
		Browser.refresh(talonWindow);
	}
	
	private void toggleShowCards() {
		setCardsShown(!showingCards);
	}
	
	private void sendQuitSpectating() {
		GameNumberMessage message = new GameNumberMessage();
		message.game = gameInfo.gameID;
		
		App.getConnection().send(message);
	}
	
	private void sendEmptyQuery() {
		EmptyQueryMessage message = new EmptyQueryMessage();
		
		App.getConnection().send(message);
	}
	
	private void confirmMyMistake() {
		if (Dialogs.confirm(App.mainFrame, "Da li ste sigurni da želite da idete u bulu?")) {
			ActionMessage message = new ActionMessage();
			message.action = GameAction.my_mistake;
			App.getConnection().send(message);
		}
	}
	
	private void openGameStatistics() {
		App.sendCommand("/statistikapartije " + gameInfo.gameID);
	}
	
	/**
	 * Adds or removes the main frame's west panel. The board's size is updated on a later event so
	 * it measures after the new layout is validated.
	 */
	private void toggleSideChat() {
		sideChatVisible = !sideChatVisible;

		App.filter().refresh();
		
		if (sideChatVisible) {
			App.mainFrame.centerPanel.add(App.mainFrame.westPanel, BorderLayout.WEST);
			App.mainFrame.updateButtons();
		} else {
			App.mainFrame.centerPanel.remove(App.mainFrame.westPanel);
		}

		App.mainFrame.centerPanel.validate();
		
		EventQueue.invokeLater(() -> {mySeat.board.updateSize();});
	}
	
	private void openGameLog() {
		App.sendCommand(AppConfig.gameChatId(gameInfo.gameID), "/partijskilog");
	}
	
	/**
	 * Does nothing without a game id. Failures while building the judgement dialog are logged, not
	 * thrown.
	 */
	private void openJudgement() {
		if (gameInfo.gameID == 0) return;
		
		try {
			new JudgementDialog(gameInfo);
		} catch (Exception e) {
			Logger.error("EXCEPTION!", e);
		}
	}
	
	private void confirmDiscardGame() {
		if (Dialogs.confirm(App.mainFrame, "Da li ste sigurni da želite da otpišete partiju " + Game.formatId(gameInfo.gameID) + "?")) {
			App.sendCommand(AppConfig.gameChatId(gameInfo.gameID), "/otpisi");
		}
	}
	
	private void confirmAbortGame() {
		if (Dialogs.confirm(App.mainFrame, "Da li ste sigurni da želite da prekinete partiju " + Game.formatId(gameInfo.gameID) + "?")) {
			App.sendCommand(AppConfig.gameChatId(gameInfo.gameID), "/prekini");
		}
	}
	
	/**
	 * Matches seats by nick and refreshes every seat whose player has that nick.
	 */
	public void updatePlayer(User user) {
		for (SeatPanel panel : seats) {
			if (panel.player != null && panel.player.player.nick.equals(user.nick)) {
				panel.updateUser(user);
				Browser.refresh(panel);
			}
		}
	}
	
	/**
	 * Shows the spectator marker "K" when the game has a spectator list. It is red if any
	 * spectator's nick contains '('. The label is added to the top panel on each call.
	 */
	public void updateSpectatorLabel() {
		if (gameInfo.gameID == 0 || gameInfo.spectators == null) {
			mySeat.bidLabel.setVisible(false);
			return;
		}
			
		mySeat.bidLabel.setVisible(true);
		mySeat.bidLabel.setForeground(Color.BLACK);

		for (String nick : gameInfo.spectators) {
			if (nick.indexOf('(') != -1) {
				mySeat.bidLabel.setForeground(Color.RED);
				break;
			}
		}
			
		mySeat.bidLabel.setText("K");
		mySeat.bidLabel.setToolTipText(App.spectatorsText(gameInfo));
		
		mySeat.topPanel.add(mySeat.bidLabel,new AnchorConstraints(1,-15,1,0,0,5,0,20));
	}
	
	/**
	 * Timer task that runs its Runnable on the timer thread. Its public active flag is cleared by
	 * the outer class when the task is cancelled or has done its work.
	 */
	@SuppressWarnings("serial")
	private static class RunnableTimerTask extends TimerTask {
		private Runnable task = null;
		public boolean active = true;
		
		public RunnableTimerTask(Runnable task) {
			this.task = task;
		}
		
		@Override
		public void run() {
			task.run();
		}
	}
	
	/**
	 * Timer task that hands the callback to the event queue. The active check there makes it run
	 * at most once and skips it after startSeatTimer has cancelled it.
	 */
	@SuppressWarnings("serial")
	private static class SeatTimeoutTask extends TimerTask {
		private int seatIndex;
		private Consumer<Integer> callback;
		public boolean active = true;
		
		public SeatTimeoutTask(int id, Consumer<Integer> callback) {
			seatIndex = id;
			this.callback = callback;
		}

		@Override
		public void run() {
			EventQueue.invokeLater(() -> {
				if (active) {
					active = false;
					callback.accept(seatIndex);
				}
			});
		}
	}

}
