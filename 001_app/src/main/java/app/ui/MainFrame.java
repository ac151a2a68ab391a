/*
 * Runs the client's main window: buildUi creates every panel, dialog, menu and button once, and
 * showScreen then re-parents the shared panels for the current GameMode (lobby chat, playing,
 * spectating or judging). Menu actions and table popups build slash-command strings sent through
 * App.sendCommand, or protocol objects sent through App.getConnection(). Replies come back through
 * the overloaded CMD(ReplySender, message) methods, which fill the matching dialog's table or
 * switch screens. Several fields (leagueId, threadId, lastCommentId, archive, groupId,
 * tournamentType, choosePayment, adminMessages) carry context from a reply to later clicks, so the
 * reply that sets them must arrive before those menus are used. The constructor only creates the
 * timer, so buildUi must run before showScreen, any CMD handler or stopTimers.
 */
package app.ui;

import app.ui2.FriendHighlightRenderer;
import app.ui2.FriendsIgnorePanel;
import app.ui2.GameHistoryDialog;
import app.ui2.GameOptionsPanel;
import app.ui2.IgnoreHighlightRenderer;
import app.ui2.MarkedRowRenderer;
import app.ui2.PlayerRowRenderer;
import app.ui2.SettingsDialog;
import app.ui2.SettingsTab;
import app.ui4.ActionFactory;
import app.ui4.AnchorConstraints;
import app.ui4.Browser;
import app.ui4.ComponentFactory;
import app.ui4.ConstraintLayout;
import app.ui4.Dialogs;
import app.ui4.GameMode;
import app.ui4.Palette;
import app.ui4.SoundPlayer;
import app.ui.net.ReplySender;
import app.ui3.DetailDialog;
import app.ui3.MarkupRenderer;
import app.ui3.RecordTableModel;
import app.ui3.TablePanel;
import app.ui3.TextEditAction;
import app.chat.ChatPanel;
import app.chat.MatchDialog;
import app.chat.PlayerListPanel;
import app.chat.SpectatorPanel;
import app.util.AppConfig;
import app.util.CommonUtils;
import app.util2.Values;
import app.protocol.AckMessage;
import app.protocol.ArchiveMessage;
import app.protocol.ChatMessage;
import app.protocol.CompetitionMessage;
import app.protocol.PairNicksMessage;
import app.protocol.ForumMessage;
import app.protocol.ThreadMessage;
import app.protocol.GameFlagsMessage;
import app.protocol.GameIdAckMessage;
import app.protocol.GameIdOnlyMessage;
import app.protocol.GameInfoPlayersMessage;
import app.protocol.EmptyNoticeMessage;
import app.protocol.GameListMessage;
import app.protocol.GameListReplyMessage;
import app.protocol.GameRefMessage;
import app.protocol.GameStartMessage;
import app.protocol.GameStateMessage;
import app.protocol.TournamentTableMessage;
import app.protocol.GameUpdateMessage;
import app.protocol.GameIdMessage;
import app.protocol.GroupThreadsMessage;
import app.protocol.HandInfoMessage;
import app.protocol.IdMessage;
import app.protocol.IndexedValueMessage;
import app.protocol.LeagueIdMessage;
import app.protocol.LeagueTableMessage;
import app.protocol.MemberListMessage;
import app.protocol.MemberUpdateMessage;
import app.protocol.NoteMessage;
import app.protocol.NoticeMessage;
import app.protocol.GameFlagsUpdateMessage;
import app.protocol.PaymentMessage;
import app.protocol.PlayerListMessage;
import app.protocol.PlayerStatsMessage;
import app.protocol.GroupListMessage;
import app.protocol.IdListMessage;
import app.protocol.SoundMessage;
import app.protocol.StatsListMessage;
import app.protocol.TextMessage;
import app.protocol.TitleListMessage;
import app.protocol.TournamentRequestMessage;
import app.protocol.TournamentListMessage;
import app.protocol.TournamentSetupMessage;
import app.log.ForumGroup;
import app.log.ForumPost;
import app.log.ForumThread;
import app.log.Game;
import app.log.Payment;
import app.log.PlayerScore;
import app.log.PlayerStats;
import app.log.PrivateMessage;
import app.log.Rivalry;
import app.log.RoundResult;
import app.log.ScreenType;
import app.log.TeamStanding;
import app.log.ThreadReference;
import app.log.TournamentEntry;
import app.log.Transfer;
import app.log.User;
import alnovo.state.GameInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

/**
 * A single JFrame instance, reached elsewhere as App.mainFrame, that owns all lobby dialogs and
 * the shared game board. The fields are public because other classes read and change them
 * directly.
 */
public class MainFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Set by shutdown before the goodbye message goes out. The disconnect handler checks it so
	 * that a deliberate exit does not also show the "connection lost" dialog.
	 */
	public boolean closing = false;
	/**
	 * Written only by showScreen. It is read by the resize handler, updateButtons and the /pokazi
	 * chat command to decide what is on screen.
	 */
	public GameMode mode = GameMode.LOGIN;
	public JMenuBar menuBar;
	public JPanel centerPanel, westPanel, eastPanel;
	public JPanel buttonBar;
	public JPanel chatPanel;
	public ChatPanel chatView;
	public PlayerListPanel controlPanel;
	public SpectatorPanel gameListPanel;
	public JPanel spectatePanel;
	/**
	 * Result of the last layout decision in updateWideLayout: true when the frame was at least 980
	 * pixels wide, which places the spectate board beside the chat rather than above it.
	 */
	public boolean wideLayout;
	/**
	 * Created once in buildUi and reused for every game, spectated game or judged game. Each
	 * switch only replaces its gameInfo and players.
	 */
	public app.lobby.ui.TablePanel gameBoard;
	public JDialog infoDialog;
	public JPanel gameViewPanel, boardPanel;
	public JButton newGameButton, enterButton, tokenButton, acceptButton, declineButton;
	public JPopupMenu tokenMenu;
	/**
	 * Copied from the last invitation. It decides whether the token and accept buttons open the
	 * per-game/daily token popup or accept at once with a daily token.
	 */
	public boolean choosePayment;
	public JPanel bottomPanel;
	public JTextField statusField;
	public DetailDialog leagueDialog;
	/**
	 * Month code of the league table last requested, or 0 for the current standings.
	 * Seat-assignment popups need it to be positive, and sendLeagueSeat reloads this same month.
	 */
	public int leagueId;
	public DetailDialog duelDialog, messageDialog;
	/**
	 * Filled from the last message list reply. adminMessages makes delete and reply commands carry
	 * a "*" suffix and enables the read and nick-approval items.
	 */
	public boolean adminMessages;
	public String messageType;
	public int messageBlock;
	public JScrollPane messageScroll;
	public JTextPane messageText;
	public DetailDialog tokenDialog, paymentDialog, teamDialog, partyDialog, playerDialog;
	/**
	 * Tournament kind ('e' or 'p') of the player table last received. The player-row popup uses it
	 * to build its commands and to decide whether the "Izbaci" item is offered.
	 */
	public char tournamentType;
	public JDialog forumDialog;
	public JTabbedPane forumTabs;
	/**
	 * Index of the forum tab selected before the current change; -1 until the first change. The
	 * listener uses it to notice when the user leaves the comments tab.
	 */
	public int lastTab = -1;
	/**
	 * Whether the forum view came from the archive. Every forum command built from this window
	 * appends it as "1" or "0".
	 */
	public boolean archive;
	public TablePanel forumGroups;
	/**
	 * Group whose threads are listed, taken from the last thread list reply. createTopic posts new
	 * topics into it.
	 */
	public int groupId;
	public RecordTableModel threadModel;
	public TablePanel threadsPanel;
	/**
	 * Thread currently open in the comments tab and the highest comment id loaded for it. Both are
	 * reported through App.updateThreadState when the user leaves the thread, after which threadId
	 * goes back to 0.
	 */
	public int threadId, lastCommentId;
	public app.ui2.ChatPanel commentsPanel;
	public DetailDialog statsDialog;
	public DetailDialog rankingDialog;
	public JTextPane rankingNote;
	public DetailDialog ratingDialog;
	public JTextPane ratingNote;
	/**
	 * A java.util.Timer created with the frame and cancelled in stopTimers. A cancelled Timer
	 * cannot take new tasks, so the frame is not reusable after stopTimers.
	 */
	public Timer refreshTimer;
	/**
	 * Holds the match dialog only while launchGame has it open, so that a server notice can
	 * dispose it. It is cleared to null afterwards.
	 */
	private MatchDialog matchDialog;

	/**
	 * Only the timer is created here. All Swing components come from buildUi, so the fields stay
	 * null until that runs.
	 */
	public MainFrame() {
		refreshTimer = new Timer();
	}

	/**
	 * Builds the whole UI in one pass: it restores the window geometry, creates the layout panels,
	 * every table dialog with its legend and mouse handlers, the forum dialog, the menu bar and
	 * the invitation button bar. It finishes by showing the lobby chat screen.
	 */
	public void buildUi() {
		addWindowListener(closeListener);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int state = App.settings().getInt("window.state", 0);
		int width = App.settings().getInt("window.width", 900);
		int height = App.settings().getInt("window.height", 700);
		// Without saved values the window is centred for its default 900x700 size. For example, a
		// 1920x1080 screen gives x = (1920-900)/2 = 510 and y = (1080-700)/2 = 190.
		setLocation(App.settings().getInt("window.x", (screenSize.width - 900) / 2), App.settings().getInt("window.y", (screenSize.height - 700) / 2));
		setSize(width, height);
		setMinimumSize(new Dimension(720, 680));
		// The extended state (for example maximized) is restored after the normal bounds. shutdown
		// stores these bounds only while the state is NORMAL.
		setExtendedState(state);
		// Disposal, not exit, on close. closeListener runs shutdown on the close request before
		// the window goes away.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setIconImage(Browser.appIcon());
		setTitle(App.appName);
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
		centerPanel.setBackground(Palette.color(1));
		chatPanel = new JPanel();
		chatPanel.setLayout(new BoxLayout(chatPanel, BoxLayout.Y_AXIS));
		chatPanel.setBackground(Palette.color(1));
		chatPanel.setBorder(new EmptyBorder(4, 0, 0, 0));
		westPanel = new JPanel();
		// Preferred, minimum and maximum sizes are all set to 180 wide, so the side columns keep
		// their width when the frame is resized.
		westPanel.setPreferredSize(new Dimension(180, 0));
		westPanel.setMinimumSize(westPanel.getPreferredSize());
		westPanel.setMaximumSize(westPanel.getPreferredSize());
		westPanel.setBackground(Palette.color(1));
		westPanel.setLayout(new BorderLayout());
		westPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
		eastPanel = new JPanel();
		eastPanel.setPreferredSize(new Dimension(180, 0));
		eastPanel.setMinimumSize(eastPanel.getPreferredSize());
		eastPanel.setMaximumSize(eastPanel.getPreferredSize());
		eastPanel.setBackground(Palette.color(1));
		eastPanel.setLayout(new BorderLayout());
		eastPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
		buttonBar = new JPanel();
		buttonBar.setBackground(Palette.color(1));
		buttonBar.setLayout(new GridBagLayout());
		buttonBar.setBorder(new EmptyBorder(0, 0, 0, 0));
		chatView = new ChatPanel();
		chatView.setBackground(Palette.color(1));
		// The status field is a read-only, borderless line at the bottom of the lobby screens.
		// updateTitle writes App.footerText into it.
		statusField = ComponentFactory.createTextField();
		statusField.setBackground(Palette.color(1));
		statusField.setEditable(false);
		statusField.setAlignmentX(.5f);
		statusField.setBackground(null);
		statusField.setBorder(null);
		JPopupMenu menu = ComponentFactory.createPopupMenu();
		// A copy-only context menu, since the field is not editable.
		menu.add(new TextEditAction(statusField, "Copy", TextEditAction.COPY));
		statusField.addMouseListener(new ActionFactory.MouseHandler(App.mainFrame, menu, null));
		bottomPanel = new JPanel();
		bottomPanel.setBackground(Palette.color(1));
		// Each DetailDialog is a non-modal table window created once here. Its matching CMD
		// handler later clears and refills its model and shows it.
		leagueDialog = new DetailDialog(this, false, 600, 400, "Liga", "Trenutno stanje lige", new PlayerRowRenderer(new String[] { "Mesto", "Igrač", "Bodovi", "Partije", "Prosek" }), true);
		duelDialog = new DetailDialog(this, false, 600, 400, "Dueli", "",
				new RecordTableModel(new String[] { "Ime", "Bolji", "Lošiji", "Ukupno", "Zadnja" }), true);
		messageDialog = new DetailDialog(this, false, 600, 500, "Poruke", "", new MarkedRowRenderer(new String[] {
				"Broj:50", "Šalje:50", "Prima:50", "Vreme:50", "Tekst:250" }), true);
		tokenDialog = new DetailDialog(this, false, 600, 400, "Žetoni", "",
				new RecordTableModel(new String[] { "Šalje:50", "Prima:50", "Vreme:50", "Iznos:50", "Komentar:250" }), true);
		teamDialog = new DetailDialog(this, false, 800, 500, "Takmičenje - ekipe", "", new RecordTableModel(new String[] {
				"Mesto:20", "Ekipa:50", "Kapiten:50", "Članovi:250", "Bodovi:50" }), true);
		partyDialog = new DetailDialog(this, false, 650, 500, "Takmičenje - partije", "", new RecordTableModel(new String[] { "Kolo",
				"Partija", "Igrač 1", "Rez 1", "Bodovi 1", "Igrač 2", "Rez 2", "Bodovi 2", "Igrač 3", "Rez 3",
				"Bodovi 3" }), true);
		playerDialog = new DetailDialog(this, false, 650, 500, "Takmičenje - igrači", "", new RecordTableModel(new String[] { "Broj",
				"Igrač", "Bodovi", "Poeni", "Kolo 1", "Kolo 2", "Kolo 3", "Kolo 4", "Kolo 5" }), true);
		paymentDialog = new DetailDialog(this, false, 650, 500, "Uplate", "",
				new RecordTableModel(new String[] { "Broj:50", "Vreme:50", "Član:50", "Uplata:50", "Komentar:250" }), true);
		// The column set built here is only a starting point. The statistics handler replaces the
		// model on every reply, because player names form the headers and a cup column may be
		// added.
		statsDialog = new DetailDialog(this, false, 650, 500, "Statistika", "", new RecordTableModel(new String[] {
				"Statistika", "Igrač 1", "Igrač 2", "Igrač 3" }), false);
		rankingDialog = new DetailDialog(this, false, 700, 500, "Spisak članova - sortirani po rejtingu", "",
				new RecordTableModel(new String[] { "Broj", "Ime", "Br.partija", "Završenih", "Rejting" }), true);
		// Read-only legend below the ranking table that explains each column.
		rankingNote = new JTextPane();
		rankingNote.setEditable(false);
		rankingNote.setText("Br.partije = ukupan broj odigranih partija,   Završenih = broj završenih partija,   Rejting = zbir rejtinga u svim partijama");
		rankingNote.setBackground(Palette.color(1));
		MarkupRenderer.setup(rankingNote, null);
		JPanel panel = new JPanel(new ConstraintLayout());
		panel.setPreferredSize(new Dimension(600, 50));
		panel.add(rankingNote);
		panel.setBackground(Palette.color(1));
		rankingDialog.add(panel, BorderLayout.SOUTH);
		// The rating dialog gets its own legend, which spells out how the quotient and factor
		// columns are formed.
		ratingDialog = new DetailDialog(this, false, 700, 500, "Spisak članova - sortirani po rejting količniku", "",
				new RecordTableModel(new String[] { "Broj", "Ime", "Završenih", "Rejting", "Rejting količnik",
						"Rejting faktor" }), true);
		ratingNote = new JTextPane();
		ratingNote.setEditable(false);
		ratingNote.setText("Završenih = broj završenih partija,   Rejting = zbir rejtinga u svim partijama,   Rejting količnik = Rejting / Završenih,   Rejting faktor = Rejting količnik * (procenat-prvih-mesta * 1.5 + procenat-drugih-mesta * 0.5) / (procenat-trećih-mesta * 1.5 + procenat-drugih-mesta * 0.5)");
		ratingNote.setBackground(Palette.color(1));
		MarkupRenderer.setup(ratingNote, null);
		JPanel panel1 = new JPanel(new ConstraintLayout());
		panel1.setPreferredSize(new Dimension(600, 50));
		panel1.add(ratingNote);
		panel1.setBackground(Palette.color(1));
		ratingDialog.add(panel1, BorderLayout.SOUTH);
		
		// Only super admins get the right-click menu on league rows, which assigns first, second
		// and third places.
		if (App.currentUser.isSuperAdmin) {
			leagueDialog.panel.table.addMouseListener(ActionFactory.mouseListener(this::onLeagueClick));
		}
		messageText = new JTextPane();
		messageText.setEditable(false);
		messageText.setBackground(Palette.color(1));
		MarkupRenderer.setup(messageText, null);
		messageScroll = ComponentFactory.createScrollPane(messageText);
		JPanel panel2 = new JPanel(new ConstraintLayout());
		panel2.setPreferredSize(new Dimension(600, 150));
		panel2.add(messageScroll);
		panel2.setBackground(Palette.color(1));
		messageDialog.add(panel2, BorderLayout.SOUTH);
		// Contiguous multi-row selection lets several messages be deleted together. Selecting rows
		// also renders the selected message text in the pane below.
		messageDialog.panel.table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		messageDialog.panel.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				showSelectedMessage();
			}
		});
		messageDialog.panel.table.addMouseListener(ActionFactory.mouseListener(this::onMessageClick));
		paymentDialog.panel.table.addMouseListener(ActionFactory.mouseListener(this::onPaymentClick));
		forumDialog = new JDialog(App.mainFrame, "Forum", false);
		forumDialog.setLayout(new BorderLayout());
		forumDialog.setBackground(Palette.color(1));
		forumDialog.setSize(600, 500);
		Browser.centerOnScreen(forumDialog);
		// Closing the forum while a thread is open reports the last comment id read and clears
		// threadId, so the report is sent once, not again on the next tab change.
		forumDialog.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentHidden(ComponentEvent e) {
				if (App.mainFrame.threadId != 0) {
					App.updateThreadState(0, App.mainFrame.threadId, App.mainFrame.lastCommentId, App.mainFrame.lastCommentId);
					App.mainFrame.threadId = 0;
				}
			}
		});
		// The group table stores each group's id as row data. Double-clicking a row uses that id
		// to request its thread list.
		forumGroups = new TablePanel("Forum", "", new IgnoreHighlightRenderer(new String[] { "Grupa",
				"Opis", "Broj tema" }), true);
		JLabel label = ComponentFactory.createLabel("");
		label.setOpaque(false);
		label.setPreferredSize(new Dimension(580, 90));
		label.setText("<html>Svi komentari na forumu koji nisu direktno vezani za temu ili na bilo koji način vređaju dostojanstvo drugih članova kluba, biće obrisani.<br><br>Administrator ima pravo da članu, koji je postavio takav komentar, zabrani dalje postavljanje komentara na forumu.</html>");
		JPanel panel3 = new JPanel();
		panel3.add(label);
		panel3.setPreferredSize(new Dimension(590, 90));
		panel3.setBackground(Palette.color(1));
		forumGroups.add(panel3, BorderLayout.SOUTH);
		// The thread model is kept in a field because the thread popup reads row data and the
		// author column from it directly.
		threadModel = new FriendHighlightRenderer(new String[] { "Broj:50", "Tema:250", "Autor:50", "Br.komentara:50" });
		threadsPanel = new TablePanel("Teme", "", threadModel, true);
		commentsPanel = new app.ui2.ChatPanel();
		forumTabs = ComponentFactory.createTabbedPane();
		forumDialog.add(forumTabs, BorderLayout.CENTER);
		forumTabs.add(forumGroups, "Forum");
		forumTabs.add(threadsPanel, "Teme ");
		forumTabs.add(commentsPanel, "Komentari");
		// Runs on every tab change. Leaving the comments tab (index 2) reports the thread state
		// the same way as hiding the dialog does, then repaints all three forum panels.
		forumTabs.addChangeListener(event -> {
			int i = forumTabs.getSelectedIndex();
			if (i != lastTab) {
				if (lastTab == 2) {
					if (App.mainFrame.threadId != 0) {
						App.updateThreadState(0, App.mainFrame.threadId, App.mainFrame.lastCommentId, App.mainFrame.lastCommentId);
						App.mainFrame.threadId = 0;
					}
					forumGroups.repaint();
					threadsPanel.repaint();
					commentsPanel.repaint();
				}
				lastTab = i;
			}
		});
		forumGroups.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		forumGroups.table.addMouseListener(ActionFactory.mouseListener(this::onGroupClick));
		JPanel panel4 = new JPanel();
		// "Nova tema" posts into the group held in groupId, so it only makes sense after a group's
		// threads were listed.
		JButton button = ComponentFactory.createButton(ActionFactory.action("Nova tema", this::createTopic));
		button.setFocusable(false);
		panel4.add(button);
		panel4.setPreferredSize(new Dimension(600, 40));
		panel4.setBackground(Palette.color(1));
		threadsPanel.add(panel4, BorderLayout.SOUTH);
		threadsPanel.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		threadsPanel.table.addMouseListener(ActionFactory.mouseListener(this::onThreadClick));
		JPanel panel5 = new JPanel();
		panel5.setLayout(new BoxLayout(panel5, BoxLayout.X_AXIS));
		// The comment and image buttons both post to the thread held in threadId.
		JButton button1 = ComponentFactory.createButton(ActionFactory.action("Komentariši", this::postComment));
		button1.setFocusable(false);
		panel5.add(button1);
		JPanel panel6 = new JPanel();
		panel6.setPreferredSize(new Dimension(10, 40));
		panel6.setBackground(Palette.color(1));
		panel5.add(panel6);
		JButton button2 = ComponentFactory.createButton(ActionFactory.action("Dodaj sliku", this::sendImage));
		button2.setFocusable(false);
		panel5.add(button2);
		panel5.setBackground(Palette.color(1));
		JPanel panel7 = new JPanel();
		panel7.add(panel5);
		panel7.setPreferredSize(new Dimension(600, 40));
		panel7.setBackground(Palette.color(1));
		commentsPanel.add(panel7, BorderLayout.SOUTH);
		teamDialog.panel.table.addMouseListener(ActionFactory.mouseListener(this::onTeamClick));
		playerDialog.panel.table.addMouseListener(ActionFactory.mouseListener(this::onPlayerClick));
		// Container that holds the board while spectating or judging. Its resize events let the
		// board move between the wide and narrow placements.
		spectatePanel = new JPanel(new ConstraintLayout());
		spectatePanel.setBackground(Palette.color(2));
		spectatePanel.addComponentListener(ActionFactory.componentListener(this::onResize));
		gameBoard = new app.lobby.ui.TablePanel();
		// The board lays itself out once here. showScreen later only calls rebuildLayout.
		gameBoard.initLayout();
		gameBoard.validate();
		gameViewPanel = new JPanel(new ConstraintLayout());
		boardPanel = new JPanel();
		boardPanel.setBackground(Palette.color(1));
		// Hidden until updateButtons or a flags message decides the user may start games.
		newGameButton = ComponentFactory.createButton(ActionFactory.action("Nova", this::startNewGame));
		newGameButton.setForeground(Color.RED);
		newGameButton.setVisible(false);
		// Shown only while the user is invisible (see the flags handler). Its action calls
		// togglePause, which sends flags with invisible off and pausing on.
		enterButton = ComponentFactory.createButton(ActionFactory.action("Uđi", this::togglePause));
		enterButton.setVisible(false);
		controlPanel = new PlayerListPanel();
		gameListPanel = new SpectatorPanel();
		infoDialog = new JDialog();
		JMenu clubMenu = ComponentFactory.createMenu("Klub");
		clubMenu.add(new OpenUrlAction("Sajt", AppConfig.siteUrl()));
		// CommandAction items send a fixed slash command through the lobby chat. The server's
		// reply arrives through one of the CMD handlers, which fills the matching dialog.
		clubMenu.add(new CommandAction("Forum", AppConfig.lobbyChatId(), "/forum otvori 0"));
		clubMenu.add(ActionFactory.action("Izlaz", this::confirmExit));
		JMenu settingsMenu = ComponentFactory.createMenu("Podešavanja");
		settingsMenu.add(ActionFactory.action("Igra", () -> openSettings(GameOptionsPanel.class)));
		settingsMenu.add(ActionFactory.action("Prijatelji/Ignore", () -> openSettings(FriendsIgnorePanel.class)));
		JMenu viewMenu = ComponentFactory.createMenu("Pregled");
		viewMenu.add(ActionFactory.action("Partije", this::openTableWindow));
		JMenu membersMenu = ComponentFactory.createMenu("Članovi");
		// Ranking modes 1 and 2 are sent as the id of an IdMessage. The IdListMessage reply
		// carries the same id back and picks the ranking or the rating dialog.
		membersMenu.add(new MembersAction("po rejtingu", 1));
		membersMenu.add(new MembersAction("po rejting faktoru", 2));
		viewMenu.add(membersMenu);
		JMenu competitionsMenu = ComponentFactory.createMenu("Takmičenja");
		// Current standings use month 0. The archive entry further down asks for a month first.
		competitionsMenu.add(ActionFactory.action("Liga", () -> openLeague(false)));
		competitionsMenu.add(new OpenUrlAction("Uputstvo", AppConfig.siteUrl() + "/dokumenti/uputstvo_za_takmicenja.htm"));
		competitionsMenu.add(buildTournamentMenu("Ekipno", 'e'));
		competitionsMenu.add(buildTournamentMenu("Pojedinačno", 'p'));
		JMenu archiveMenu = ComponentFactory.createMenu("Arhiva");
		archiveMenu.add(new CommandAction("Forum", AppConfig.lobbyChatId(), "/forum otvori 1"));
		archiveMenu.add(ActionFactory.action("Liga", () -> openLeague(true)));
		archiveMenu.add(new ArchiveTournamentAction("Ekipno", true));
		archiveMenu.add(new ArchiveTournamentAction("Pojedinačno", false));
		JMenu memoMenu = ComponentFactory.createMenu("Memo poruke");
		memoMenu.add(new SendMessageAction("Pošalji", null, null, ""));
		memoMenu.add(new CommandAction("Primljene", AppConfig.lobbyChatId(), "/pregledporuka pr 0"));
		memoMenu.add(new CommandAction("Poslate", AppConfig.lobbyChatId(), "/pregledporuka po 0"));
		// Admin message commands differ from the memo ones only by the "*" appended to the
		// recipient or to the view code.
		JMenu adminMessagesMenu = null;
		if (App.currentUser.isSuperAdmin) {
			adminMessagesMenu = ComponentFactory.createMenu("Admin poruke");
			adminMessagesMenu.add(new SendMessageAction("Pošalji", null, null, "*"));
			adminMessagesMenu.add(new CommandAction("Primljene", AppConfig.lobbyChatId(), "/pregledporuka pr* 0"));
			adminMessagesMenu.add(new CommandAction("Poslate", AppConfig.lobbyChatId(), "/pregledporuka po* 0"));
		}
		JMenu messagesMenu = ComponentFactory.createMenu("Poruke");
		messagesMenu.add(new SendMessageAction("Poruka za admina", "Poruka za admina", "admin", ""));
		messagesMenu.add(memoMenu);
		if (adminMessagesMenu != null)
			messagesMenu.add(adminMessagesMenu);
		// Direct messages are an admin-only entry. Their text arrives at the receiver through the
		// /direktnaporuka chat command.
		if (App.currentUser.isAdmin)
			messagesMenu.add(new DirectMessageAction("Direktna poruka", null));
		JMenu giftedTokensMenu = ComponentFactory.createMenu("Poklonjeni žetoni");
		giftedTokensMenu.add(new CommandAction("Primljeni", AppConfig.lobbyChatId(), "/zetoni pr"));
		giftedTokensMenu.add(new CommandAction("Poklonjeni", AppConfig.lobbyChatId(), "/zetoni po"));
		giftedTokensMenu.add(new CommandAction("Svi", AppConfig.lobbyChatId(), "/zetoni svi"));
		JMenu tokenPaymentsMenu = ComponentFactory.createMenu("Uplata žetona");
		// Payment review is offered to super admins and to the account whose nick is exactly
		// "admin". The same test guards adding this submenu to the token menu and the /novaporuka
		// payment flag.
		if (App.currentUser.isSuperAdmin || App.currentUser.nick.equals("admin")) {
			// The "#" suffix is appended to the recipient in /poklonizetone, so approving a
			// payment reuses the gift flow.
			tokenPaymentsMenu.add(new GiftTokenAction("Odobri uplatu", null, "#"));
			tokenPaymentsMenu.add(new CommandAction("Pregled prijavljenih uplata", AppConfig.lobbyChatId(), "/pregleduplata 0"));
			tokenPaymentsMenu.add(new CommandAction("Pregled odobrenih uplata", AppConfig.lobbyChatId(), "/pregleduplata 2"));
			tokenPaymentsMenu.add(new CommandAction("Pregled odbijenih uplata", AppConfig.lobbyChatId(), "/pregleduplata -1"));
		}
		JMenu tokensMenu = ComponentFactory.createMenu("Žetoni");
		tokensMenu.add(new GiftTokenAction("Pokloni", null, ""));
		if (App.currentUser.isSuperAdmin)
			tokensMenu.add(new GiftTokenAction("Pokloni kao admin", null, "*"));
		tokensMenu.add(giftedTokensMenu);
		tokensMenu.add(new JSeparator());
		tokensMenu.add(new ReportPaymentAction("Prijavi uplatu"));
		if (App.currentUser.isSuperAdmin || App.currentUser.nick.equals("admin"))
			tokensMenu.add(tokenPaymentsMenu);
		tokensMenu.add(openPageAction("Uputstvo za uplatu", AppConfig.siteUrl() + "/dokumenti/uputstvo_za_uplatu.htm"));
		tokensMenu.add(new OpenUrlAction("Uplata preko Interneta", AppConfig.siteUrl() + "/uplata.html"));
		JMenu helpMenu = ComponentFactory.createMenu("Pomoć");
		helpMenu.add(new OpenUrlAction("Uputstvo za igru", AppConfig.siteUrl() + "/dokumenti/uputstvo_za_igru.htm"));
		helpMenu.add(new OpenUrlAction("Pravila kluba", AppConfig.siteUrl() + "/dokumenti/pravila_kluba.htm"));
		helpMenu.add(new OpenUrlAction("Pravila igre i suđenja", AppConfig.siteUrl() + "/dokumenti/pravila_igre_i_sudjenja.htm"));
		menuBar = new JMenuBar();
		menuBar.add(clubMenu);
		menuBar.add(settingsMenu);
		menuBar.add(viewMenu);
		menuBar.add(competitionsMenu);
		menuBar.add(archiveMenu);
		menuBar.add(messagesMenu);
		menuBar.add(tokensMenu);
		menuBar.add(helpMenu);
		// The three invitation buttons start hidden. The invitation handler reveals them, and
		// sendTokenChoice, a game start or a notice hides them again.
		tokenButton = ComponentFactory.createButton(ActionFactory.action("Žeton", () -> showTokenMenu(false)));
		tokenButton.setFocusable(false);
		tokenButton.setForeground(Color.RED);
		tokenButton.setVisible(false);
		acceptButton = ComponentFactory.createButton(ActionFactory.action("Prihvatam", () -> showTokenMenu(true)));
		acceptButton.setFocusable(false);
		acceptButton.setForeground(Color.RED);
		acceptButton.setVisible(false);
		declineButton = ComponentFactory.createButton(ActionFactory.action("Odbijam", this::declinePayment));
		declineButton.setFocusable(false);
		declineButton.setForeground(Color.RED);
		declineButton.setVisible(false);
		// The popup chooses between a per-game token (true) and a daily token (false), passed on
		// as PaymentMessage.payPerGame.
		tokenMenu = ComponentFactory.createPopupMenu();
		tokenMenu.add(ActionFactory.action("Partijski žeton", () -> acceptPayment(true)));
		tokenMenu.add(ActionFactory.action("Dnevni žeton", () -> acceptPayment(false)));
		
		// An invisible filler at column 99 with horizontal weight 1 takes all spare width. This
		// pushes the buttons at columns 100 to 102 to the right edge.
		JPanel panel8 = new JPanel();
		panel8.setOpaque(false);
		panel8.setPreferredSize(new Dimension(panel8.getMaximumSize().width, 0));
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 99;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.weighty = 1;
		buttonBar.add(panel8, constraints);
		GridBagConstraints constraints1 = new GridBagConstraints();
		constraints1.gridx = 100;
		constraints1.gridy = 0;
		constraints1.weightx = 0;
		buttonBar.add(tokenButton, constraints1);
		GridBagConstraints constraints2 = new GridBagConstraints();
		constraints2.gridx = 101;
		constraints2.gridy = 0;
		constraints2.weightx = 0;
		buttonBar.add(acceptButton, constraints2);
		GridBagConstraints constraints3 = new GridBagConstraints();
		constraints3.gridx = 102;
		constraints3.gridy = 0;
		constraints3.weightx = 0;
		buttonBar.add(declineButton, constraints3);
		// Capping the maximum height at the minimum height keeps the vertical BoxLayout of
		// chatPanel from stretching the button bar.
		buttonBar.setMaximumSize(new Dimension(buttonBar.getMaximumSize().width, buttonBar.getMinimumSize().height));
		buttonBar.setVisible(false);
		gameBoard.initButtons();
		// Startup always lands on the lobby chat screen.
		showScreen(GameMode.CHAT);
	}

	/**
	 * Rebuilds the visible layout from scratch for the given mode: it empties every shared
	 * container, re-adds the panels that mode uses and then registers or unregisters the board as
	 * a connection handler. Because everything is removed first, calling it again for the same
	 * mode is harmless.
	 */
	public void showScreen(GameMode screen) {
		mode = screen;
		// Painting is suspended while children are removed and re-added, then turned back on
		// before the final refresh.
		setIgnoreRepaint(true);
		chatPanel.removeAll();
		centerPanel.removeAll();
		gameViewPanel.removeAll();
		westPanel.removeAll();
		eastPanel.removeAll();
		getContentPane().removeAll();
		setJMenuBar(menuBar);
		westPanel.add(controlPanel);
		eastPanel.add(gameListPanel);
		boolean listsShown = false;
		// While playing, the players' list appears only if the board asks for its side chat. The
		// game list and status line are dropped.
		if (mode == GameMode.GAME) {
			if (gameBoard.sideChatVisible) {
				centerPanel.add(westPanel, BorderLayout.WEST);
				listsShown = true;
			}
			centerPanel.add(chatPanel, BorderLayout.CENTER);
		} else {
			bottomPanel.add(statusField);
			centerPanel.add(westPanel, BorderLayout.WEST);
			centerPanel.add(eastPanel, BorderLayout.EAST);
			centerPanel.add(bottomPanel, BorderLayout.SOUTH);
			centerPanel.add(chatPanel, BorderLayout.CENTER);
			listsShown = true;
		}
		// Refreshes button visibility whenever the players' list is on screen, since its
		// checkboxes depend on the mode.
		if (listsShown) {
			updateButtons();
		}
		// The lobby chat is reopened on every switch, so it stays available whichever game chat is
		// added later.
		chatView.openChat(AppConfig.lobbyChatId());
		if ((mode == GameMode.CHAT) || (mode == GameMode.SPECTATE) || (mode == GameMode.JUDGE)) {
			chatPanel.add(buttonBar);
		}
		if (mode == GameMode.GAME) {
			chatPanel.add(gameBoard);
			gameBoard.clearAutoChoose();
		} else if ((mode == GameMode.SPECTATE) || (mode == GameMode.JUDGE)) {
			// Spectating and judging put the board inside spectatePanel. The forced
			// updateWideLayout then decides where that panel goes for the current frame width.
			spectatePanel.add(gameBoard, new AnchorConstraints(.5, -320, .5, 320, 0, 0, 1, 0));
			gameBoard.clearAutoChoose();
			updateWideLayout(true);
		}
		if (mode == GameMode.GAME) {
			// While playing, the chat and the board's button panel share gameViewPanel, split at
			// chatWidth. The same value appears in both constraints, so both must change together.
			int chatWidth = 400;
			gameViewPanel.add(chatView, new AnchorConstraints(0, 0, 0, chatWidth, 0, 0, 1, 0));
			gameViewPanel.add(boardPanel, new AnchorConstraints(0, chatWidth, 1, 0, 0, 0, 1, 0));
			boardPanel.setLayout(new BorderLayout());
			boardPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			boardPanel.add(gameBoard.buttonPanel, BorderLayout.CENTER);
			chatPanel.add(gameViewPanel);
		} else if ((mode == GameMode.CHAT) || (mode == GameMode.SPECTATE) || (mode == GameMode.JUDGE)) {
			chatPanel.add(chatView);
		}
		getContentPane().add(centerPanel);
		// The board receives protocol messages only in the three game modes. Returning to the
		// lobby removes it so a stale board does not react.
		if ((mode == GameMode.GAME) || (mode == GameMode.SPECTATE)
				|| (mode == GameMode.JUDGE)) {
			App.getConnection().addHandler(gameBoard);
		} else {
			App.getConnection().removeHandler(gameBoard);
		}
		gameBoard.rebuildLayout();
		Browser.refresh(gameBoard);
		chatView.updateButtons();
		getRootPane().revalidate();
		setIgnoreRepaint(false);
		Browser.refresh(getContentPane());
		updateTitle();
		// The chat input gets focus so the user can type right after any screen change.
		chatView.input.requestFocusInWindow();
	}

	/**
	 * Places spectatePanel according to the frame width. From 980 pixels up it is stacked with the
	 * chat inside chatPanel; below that it goes to the top of centerPanel. For example, width 1000
	 * gives wide and 900 gives narrow. Without force it acts only when the decision changes.
	 */
	private void updateWideLayout(boolean force) {
		boolean wide = getWidth() >= 980;
		if (force || wideLayout != wide) {
			wideLayout = wide;
			if (wide) {
				chatPanel.add(spectatePanel);
				chatPanel.add(chatView);
			} else {
				centerPanel.add(spectatePanel, BorderLayout.NORTH);
			}
		}
	}

	/**
	 * Only resize events in the spectate and judge modes can move the board. Other modes keep
	 * their fixed layout.
	 */
	private void onResize(ComponentEvent e) {
		if (e.getID() == ComponentEvent.COMPONENT_RESIZED
				&& ((mode == GameMode.SPECTATE) || (mode == GameMode.JUDGE))) {
			updateWideLayout(false);
		}
	}

	/**
	 * The new-game button needs a known, visible user on a lobby-type screen. The lobby checkboxes
	 * follow the mode alone.
	 */
	public void updateButtons() {
		boolean lobbyMode = ((mode == GameMode.CHAT) || (mode == GameMode.SPECTATE) || (mode == GameMode.JUDGE));
		newGameButton.setVisible((App.currentUser != null) && !App.currentUser.invisible && lobbyMode);
		controlPanel.showAllCheckBox.setVisible(lobbyMode);
		controlPanel.privateGameCheckBox.setVisible(lobbyMode);
		controlPanel.pauseCheckBox.setVisible(lobbyMode);
	}

	/**
	 * Reloads all settings into the shared dialog before showing the requested tab, so values
	 * changed elsewhere are shown fresh.
	 */
	public <T extends SettingsTab> void openSettings(Class<T> tab) {
		settingsDialog.loadAll();
		settingsDialog.showTab(tab);
		Browser.placeOver(settingsDialog, this);
		settingsDialog.setVisible(true);
	}

	/**
	 * Any previous history window is disposed first, so at most one exists. The history reply
	 * handlers write into tableFrame.
	 */
	private void openTableWindow() {
		if (tableFrame != null) {
			tableFrame.dispose();
		}
		tableFrame = new GameHistoryDialog(App.mainFrame, GameHistoryDialog.MODE_WIDE, 0);
		Browser.place(tableFrame);
		tableFrame.setVisible(true);
	}

	/**
	 * Asks for a month only for the archive. The dialog's 0 result cancels, and 0 also means
	 * "current standings" to loadLeague.
	 */
	private void openLeague(boolean archive) {
		int mesec = 0; // 0 - tekuće stanje
		if (archive) {
			// arhiva lige
			mesec = Dialogs.askMonth(
					App.mainFrame, "Arhiva lige", "Unesite mesec lige:", 2010, 2010);
			if (mesec == 0) return;
		}
		loadLeague(mesec);
	}
	
	/**
	 * Shows the dialog with its table hidden until the reply fills it, remembers the month for the
	 * seat popup and requests the table.
	 */
	private void loadLeague(int mesec) {
		Browser.place(leagueDialog);
		leagueDialog.setVisible(true);
		leagueDialog.panel.table.setVisible(false);
		leagueId = mesec;
		LeagueIdMessage request = new LeagueIdMessage();
		request.leagueID = mesec;
		App.getConnection().send(request);
	}
	
	/**
	 * Opens a separate frame with a "loading" placeholder, then downloads the page asynchronously
	 * through CommonUtils.getRequest. The callback returns to the event thread to set the text,
	 * because Swing components may only be changed there.
	 */
	private void openHelpPage(String title, String path) {
		EventQueue.invokeLater(() -> {
			// Editor pane sa HTML uputstvom
			JEditorPane pane = new JEditorPane();
			pane.setEditable(false);
			JScrollPane scrollPane = ComponentFactory.createScrollPane(pane);
			
			HTMLEditorKit kit = new HTMLEditorKit();
			pane.setEditorKit(kit);
			pane.setDocument(kit.createDefaultDocument());
			pane.setText("<html><body>Učitavam...</body></html>");
			
			JFrame frm = new JFrame(title);
			frm.setIconImage(Browser.appIcon());
			frm.getContentPane().add(scrollPane, BorderLayout.CENTER);
			frm.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frm.setSize(new Dimension(600, 400));
			Browser.placeOver(frm, App.mainFrame);
			frm.setVisible(true);
			
			// Asinhrono preuzmi HTML uputstvo i prikaži u editoru
			CommonUtils.getRequest(path, null, bs -> EventQueue.invokeLater(() -> {
				String s = "";
				// Decodes as UTF-8 when that charset is available, otherwise with the platform
				// default.
				if (CommonUtils.utf8 != null) {
					s = new String(bs, 0, bs.length, CommonUtils.utf8);
				} else {
					s = new String(bs);
				}
				
				// Iseći HEAD element
				int headStart = s.toLowerCase().indexOf("<head>");
				int headEnd = s.toLowerCase().indexOf("</head>");
				if (headStart != -1 && headEnd != -1) {
					s = s.substring(0, headStart) + s.substring(headEnd + 7);
				}
				
				// Slike uputstva se učitavaju iz resursa programa
				pane.setText(s.replaceAll("uputstvo_za_igru_files/", MainFrame.class.getClassLoader()
						.getResource("resources/images/smilies/").toString()));
				
				// Scrolling to the top is queued one more time so that it runs after the new text
				// has been laid out; setText alone can leave the view elsewhere.
				EventQueue.invokeLater(() -> {
					// Postaviti skroler na početak
					JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
					if (scrollBar != null) scrollBar.setValue(0);
				});
			}));
		});
	}
	
	/**
	 * Wraps openHelpPage as a menu action that shows the page inside the client, where
	 * OpenUrlAction hands the link to the browser.
	 */
	public Action openPageAction(String title, String path) {
		return ActionFactory.action(title, () -> openHelpPage(title, path));
	}
	
	/**
	 * Calling dispose does not fire windowClosing, so shutdown is called explicitly to save the
	 * window state and notify the server.
	 */
	private void confirmExit() {
		if (Dialogs.confirm(App.mainFrame, "Da li ste sigurni da želite da izađete?")) {
			shutdown();
			dispose();
		}
	}
	
	/**
	 * Builds the menu for one competition kind: 'e' (the team menu) or 'p' (the individual menu).
	 * All commands go through the lobby chat as "/takmpregled <kind> ..." for views and
	 * "/takmicenje <kind> ..." for actions. Team-only items, registration checks and the
	 * super-admin management items are added conditionally.
	 */
	public static JMenu buildTournamentMenu(String text, char tournamentType) {
		JMenu menu = ComponentFactory.createMenu(text);
		if (tournamentType == 'e') menu.add(new CommandAction("Pregled po ekipama", AppConfig.lobbyChatId(), "/takmpregled " + tournamentType + " ekipe"));
		menu.add(new CommandAction("Pregled po igračima", AppConfig.lobbyChatId(), "/takmpregled " + tournamentType + " igraci"));
		menu.add(new CommandAction("Pregled partija", AppConfig.lobbyChatId(), "/takmpregled " + tournamentType + " partije"));
		if (tournamentType == 'e') menu.add(new CommandAction("Moja ekipa", AppConfig.lobbyChatId(), "/takmpregled " + tournamentType + " igraci mojaekipa"));
		menu.add(new JSeparator());
		if (tournamentType == 'p') {
			menu.add(new ConfirmCommandAction("Prijava", 
					"Da li ste sigurni da želite da se prijavite u pojedinačno takmičenje (proverite cenu prijave u uputstvu)?", 
					AppConfig.lobbyChatId(), "/takmicenje " + tournamentType + " prijava"));
		} else if (tournamentType == 'e') {
			// Team registration asks for confirmation before any prompt (null from before()
			// cancels). It then refuses a team name containing a space, since the name is sent as
			// a single word of the command.
			ParamChecker checker = new ParamChecker() {
				@Override
				public String before() {
					return Dialogs.confirm(App.mainFrame, "Da li ste sigurni da želite da se prijavite u ekipno takmičenje (proverite cenu prijave u uputstvu)?") ? "" : null;
				}
				@Override
				public String check(int index, Object paramName, Object value) {
					if (index == 0 && ((String)value).indexOf(' ') != -1) return "Nije dozvoljen razmak u imenu ekipe!";
					return "";
				}
				@Override
				public String after() {
					return ""; // Nema završnih parametara u komandi
				}
			};
			menu.add(new ParamCommandAction("Prijava", new String[] { "Ime ekipe?", "Imena ostalih članova ekipe?" }, 
					AppConfig.lobbyChatId(), "/takmicenje " + tournamentType + " prijava", checker));
			// Remembers which member is being replaced so the final confirmation can name both
			// people. It starts from the constructor value and is overwritten when the member
			// prompt is answered.
			class ZamenaParametersChecker implements ParamChecker {
				private String memberName = null;
				
				public ZamenaParametersChecker(String defaultName) {
					memberName = defaultName;
				}
				
				@Override
				public String before() {
					return "";
				}
				
				@Override
				public String check(int index, Object paramName, Object value) {
					if (paramName.equals("Ime člana ekipe?")) {
						memberName = (String)value;
					} else if (paramName.equals("Ime zamene?")) {
						String p = (String)value;
						// Declining here returns null, which makes ParamCommandAction drop the
						// command silently instead of showing a warning.
						if (!Dialogs.confirm(App.mainFrame, "Da li ste sigurni da želite da prijavite člana " + p + " kao zamenu za igrača " + memberName + "?")) {
							return null;
						}
					}
					return "";
				}
				
				@Override
				public String after() {
					return "";
				}
			}
			// With only the substitute prompt, the member name stays the current user's nick given
			// to the constructor.
			menu.add(new ParamCommandAction("Zamena za mene", new String[] { "Ime zamene?" }, 
					AppConfig.lobbyChatId(), "/takmicenje " + tournamentType + " zamena", new ZamenaParametersChecker(App.currentUser.nick)));
			menu.add(new ParamCommandAction("Zamena za igrača", new String[] { "Ime člana ekipe?", "Ime zamene?" }, 
					AppConfig.lobbyChatId(), "/takmicenje " + tournamentType + " zamena", new ZamenaParametersChecker(null)));
		}
		if (App.currentUser.isSuperAdmin) {
			menu.add(new JSeparator());
			// The round count from the "Broj kola?" answer drives after(), which asks a start and
			// an end date for each round and appends them in that order. For example, 2 rounds
			// append four dates. A non-numeric answer gives 0 rounds and no dates, and cancelling
			// any date aborts the whole command.
			ParamChecker checker = new ParamChecker() {
				int roundCount;
				@Override
				public String before() {
					return ""; // Nema parametara pre datuma
				}
				@Override
				public String check(int index, Object paramName, Object value) {
					if (paramName.equals("Broj kola?")) {
						roundCount = Values.parseIntOrDefault((String)value, 0);
					}
					return "";
				}
				@Override
				public String after() {
					// Početak i kraj svakog kola
					String params = "";
					for (int i = 0; i < roundCount; i++) {
						String[] prompts = { "Kada počinje kolo ", "Kada se završava kolo " };
						for (int j = 0; j < 2; j++) {
							Date date = Dialogs.askDate(App.mainFrame, "Izbor datuma", prompts[j] + (i + 1) + "?", true);
							if (date == null) return null;
							params += " " + CommonUtils.dateFormat.format(date);
						}
					}
					return params;
				}
			};
			// Team competitions also ask the players per team before the round count. The checker
			// only reacts to the round-count prompt, so the order does not matter to it.
			String[] params = null;
			if (tournamentType == 'p') {
				params = new String[] { "Broj kola?" };
			} else if (tournamentType == 'e') {
				params = new String[] { "Broj igrača po ekipi?", "Broj kola?" };
			}
			menu.add(new ParamCommandAction("Otvori novo", params, AppConfig.lobbyChatId(), "/takmicenje " + tournamentType + " otvori", checker));
			// "Zatvori prijave" is sent without confirmation, while "Zatvori" and "Sortiraj" ask
			// first.
			menu.add(new CommandAction("Zatvori prijave", AppConfig.lobbyChatId(), "/takmicenje " + tournamentType + " pocni"));
			menu.add(new ConfirmCommandAction("Zatvori", "Da li ste sigurni da želite da zatvorite ovo takmičenje?", AppConfig.lobbyChatId(), "/takmicenje " + tournamentType + " zatvori"));
			menu.add(new ConfirmCommandAction("Sortiraj", "Da li ste sigurni da želite da sortirate učesnike?", AppConfig.lobbyChatId(), "/takmicenje " + tournamentType + " sortiraj"));
			menu.add(new CommandAction("Status", AppConfig.lobbyChatId(), "/takmicenje " + tournamentType + " status"));
		}
		return menu;
	}

	/**
	 * Marks the local user as pausing right away so the list repaints before the server answers,
	 * then sends flags with pausing on and both invisible and private play off.
	 */
	public void togglePause() {
		User p = App.currentUser;
		if (p != null) {
			p.pausing = true;
			Browser.refresh(controlPanel);
		}
		GameFlagsUpdateMessage flags = new GameFlagsUpdateMessage();
		flags.pausing = true;
		flags.invisible = false;
		flags.privateGame = false;
		App.getConnection().send(flags);
	}

	/**
	 * Tournament games revalidate with tournament=true, which skips the ignored-player check that
	 * friendly and league games apply.
	 */
	private void startTournamentGame(char tournamentType) {
		String[] params = validateGameRequest(true);
		if (params != null) {
			launchGame(tournamentType, params[0], params[1]);
		}
	}

	/**
	 * Offers the game kinds the three players qualify for. League is always offered, friendly if
	 * any of them allows private games, and team or individual if all three hold slots in the same
	 * group of three. With only the league option the game starts at once; otherwise a popup opens
	 * under the button.
	 */
	private void startNewGame() {
		String[] params = validateGameRequest(false);
		if (params != null) {
			JPopupMenu menu = ComponentFactory.createPopupMenu();
			int menuItemCount = 0;
			menu.add(ActionFactory.action("Liga", () -> {
				startTournamentGame('\0');
			}));
			menuItemCount++;
			User user = App.currentUser;
			User user1 = App.findUser(params[0]);
			User user2 = App.findUser(params[1]);
			if (user.privateGame || user1.privateGame || user2.privateGame) {
				menu.add(ActionFactory.action("Prijateljska", () -> {
					startTournamentGame('*');
				}));
				menuItemCount++;
			}
			// Slots qualify when all are positive, fall in the same block of three ((index-1)/3
			// equal) and have distinct index%3. For example, 4, 5 and 6 give blocks 1, 1, 1 and
			// remainders 1, 2, 0, so they qualify. Slots 3, 4 and 5 give blocks 0, 1, 1, so they
			// do not.
			if (user.teamTournamentIndex > 0 && user1.teamTournamentIndex > 0 && user2.teamTournamentIndex > 0
					&& ((user.teamTournamentIndex - 1) / 3 == (user1.teamTournamentIndex - 1) / 3)
					&& ((user1.teamTournamentIndex - 1) / 3 == (user2.teamTournamentIndex - 1) / 3)
					&& user.teamTournamentIndex % 3 != user1.teamTournamentIndex % 3
					&& user1.teamTournamentIndex % 3 != user2.teamTournamentIndex % 3
					&& user2.teamTournamentIndex % 3 != user.teamTournamentIndex % 3) {
				menu.add(ActionFactory.action("Ekipno", () -> {
					startTournamentGame('e');
				}));
				menuItemCount++;
			}
			if (user.individualTournamentIndex > 0 && user1.individualTournamentIndex > 0 && user2.individualTournamentIndex > 0
					&& ((user.individualTournamentIndex - 1) / 3 == (user1.individualTournamentIndex - 1) / 3)
					&& ((user1.individualTournamentIndex - 1) / 3 == (user2.individualTournamentIndex - 1) / 3)
					&& user.individualTournamentIndex % 3 != user1.individualTournamentIndex % 3
					&& user1.individualTournamentIndex % 3 != user2.individualTournamentIndex % 3
					&& user2.individualTournamentIndex % 3 != user.individualTournamentIndex % 3) {
				menu.add(ActionFactory.action("Pojedinačno", () -> {
					startTournamentGame('p');
				}));
				menuItemCount++;
			}
			// A single option means only the league entry was added, so the popup is skipped.
			if (menuItemCount == 1) {
				launchGame('\0', params[0], params[1]);
			} else {
				try {
					// getLocationOnScreen throws when the button is not showing; the popup is then
					// simply not shown.
					Point p = newGameButton.getLocationOnScreen();
					Point p1 = App.mainFrame.getLocationOnScreen();
					menu.show(App.mainFrame, p.x - p1.x, p.y - p1.y + newGameButton.getHeight());
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns the two selected partners' nicks, or null after telling the user why not. The user
	 * must be visible, not playing, not paused, not spectating and not judging. Exactly two
	 * players must be selected, neither being the user, invisible or already playing, and for
	 * non-tournament games neither may be on the ignore list.
	 */
	private String[] validateGameRequest(boolean tournament) {
		User self = App.currentUser;
		if (self.invisible) {
			Dialogs.info(App.mainFrame, "Ne možete da igrate dok ste nevidljivi.");
			return null;
		}
		if (self.status == ScreenType.GAME) {
			Dialogs.info(App.mainFrame, "Ne možete da započinjete novu partiju dok igrate.");
			return null;
		}
		if (self.pausing) {
			Dialogs.info(App.mainFrame, "Ne možete da igrate dok ste na pauzi.");
			return null;
		}
		if (self.status == ScreenType.SPECTATE) {
			Dialogs.info(App.mainFrame, "Ne možete da pokrećete partiju dok ste u kibicu.");
			return null;
		}
		if (self.status == ScreenType.JUDGE) {
			Dialogs.info(App.mainFrame, "Ne možete da pokrećete partiju dok sudite.");
			return null;
		}
		List<User> players = controlPanel.getSelectedPlayers();
		if (players.size() != 2) {
			Dialogs.warning(App.mainFrame, "Morate odabrati dva igrača za partiju!");
			return null;
		}
		String error = null;
		for (User player : players) {
			if (player.nick.equals(App.currentUser.nick)) {
				error = "Ne možete izabrati sebe kao saigrača";
				break;
			}
			if (player.invisible || player.status == ScreenType.GAME) {
				error = "Član " + App.displayNameFor(player) + " ne može da igra";
				break;
			}
			if (!tournament && App.ignored().indexOf(player.nick) != -1) {
				error = "Ne možete da igrate sa igračem koga ste ignorisali";
				break;
			}
		}
		if (error != null) {
			Dialogs.warning(App.mainFrame, error);
			return null;
		}
		return new String[] { players.get(0).nick, players.get(1).nick };
	}

	/**
	 * Runs on the event thread. It prefills the match dialog with the chosen players and the saved
	 * defaults (100 and 2 when unset) and sends the setup only if the dialog is confirmed. Only
	 * league ('\0') and friendly ('*') values are saved as new defaults, so tournament settings
	 * never overwrite them.
	 */
	private void launchGame(char tournamentType, String firstPlayer, String secondPlayer) {
		EventQueue.invokeLater(() -> {
			TournamentSetupMessage setup = new TournamentSetupMessage();
			setup.players = new String[] { firstPlayer, secondPlayer };
			setup.bule = App.settings().getInt("default.bule", 100);
			setup.refe = App.settings().getInt("default.refe", 2);
			setup.tournamentType = tournamentType;
			if (matchDialog != null) {
				matchDialog.dispose();
			}
			matchDialog = new MatchDialog(App.mainFrame);
			matchDialog.setMatch(setup);
			if (matchDialog.showDialog()) {
				setup.players = new String[] { matchDialog.getLeftPlayer(), matchDialog.getRightPlayer() };
				setup.bule = matchDialog.getBule();
				setup.refe = matchDialog.getRefe();
				setup.tournamentType = matchDialog.getTournamentType();
				App.getConnection().send(setup);
				if ((setup.tournamentType == '\0') || (setup.tournamentType == '*')) {
					App.settings().setInt("default.bule", setup.bule);
					App.settings().setInt("default.refe", setup.refe);
					App.settings().save();
				}
			}
			// Cleared whether the dialog was confirmed or not, so a later notice does not dispose
			// a dialog that has already closed.
			matchDialog = null;
		});
	}

	/**
	 * Hides every invitation control first, so the choice can only be sent once. Acceptance sends
	 * a PaymentMessage with the chosen token kind; refusal sends an empty notice.
	 */
	private void sendTokenChoice(boolean accepted, boolean payPerGame) {
		tokenButton.setVisible(false);
		acceptButton.setVisible(false);
		declineButton.setVisible(false);
		buttonBar.setVisible(false);
		if (accepted) {
			PaymentMessage payment = new PaymentMessage();
			payment.payPerGame = payPerGame;
			App.getConnection().send(payment);
		} else {
			EmptyNoticeMessage decline = new EmptyNoticeMessage();
			App.getConnection().send(decline);
		}
	}

	/**
	 * With a payment choice the popup opens under whichever button was pressed, converted to frame
	 * coordinates. Without one, acceptance is immediate with a daily token (payPerGame false).
	 */
	private void showTokenMenu(boolean accepted) {
		if (choosePayment) {
			try {
				JButton button = accepted ? acceptButton : tokenButton;
				Point p = button.getLocationOnScreen();
				Point p1 = App.mainFrame.getLocationOnScreen();
				tokenMenu.show(App.mainFrame, p.x - p1.x, p.y - p1.y + button.getHeight());
			} catch (Exception e) {
			}
		} else {
			sendTokenChoice(true, false);
		}
	}

	private void acceptPayment(boolean payPerGame) {
		sendTokenChoice(true, payPerGame);
	}

	private void declinePayment() {
		sendTokenChoice(false, false);
	}

	/**
	 * The table stays hidden until the duel statistics reply refills it.
	 */
	public void openDuel(String nick1, String nick2) {
		Browser.place(duelDialog);
		duelDialog.setVisible(true);
		duelDialog.panel.table.setVisible(false);
		PairNicksMessage request = new PairNicksMessage();
		request.nick1 = nick1;
		request.nick2 = nick2;
		App.getConnection().send(request);
	}

	/**
	 * Same request as openDuel, but the second nick comes from a prompt; cancelling sends nothing.
	 */
	public void openDuelWith(String nick1) {
		String nick2 = Dialogs.input(App.mainFrame, "Dueli člana " + nick1 + " i ...?", "");
		if (nick2 != null) {
			Browser.place(duelDialog);
			duelDialog.setVisible(true);
			duelDialog.panel.table.setVisible(false);
			PairNicksMessage request = new PairNicksMessage();
			request.nick1 = nick1;
			request.nick2 = nick2;
			App.getConnection().send(request);
		}
	}

	/**
	 * Treated as a disconnect: it closes the connection, shows the server's text (or a generic
	 * message when empty) and disposes the window. Skipped while closing, because shutdown already
	 * handles the exit.
	 */
	public void CMD(ReplySender mc, TextMessage message) {
		if (!closing) {
			ReplySender sender = App.getConnection();
			if (sender != null) {
				sender.disconnect();
			}
			String msg = ((message.message != null) && !message.message.isEmpty()) ? message.message
					: "Veza sa serverom je prekinuta.";
			Dialogs.info(App.mainFrame, msg);
			stopTimers();
			App.mainFrame.dispose();
		}
	}

	/**
	 * Reflects the server's view of the user's flags. Invisibility forces pause on and private
	 * play off and locks both boxes. Each updating flag is set only around its own programmatic
	 * change and cleared right after, so keep these pairs together when adding controls.
	 */
	public void CMD(ReplySender mc, GameFlagsMessage message) {
		if (message.invisible) {
			controlPanel.updatingPause = true;
			controlPanel.pauseCheckBox.setSelected(true);
			controlPanel.pauseCheckBox.setEnabled(false);
			controlPanel.updatingPause = false;
			controlPanel.updatingPrivateGame = true;
			controlPanel.privateGameCheckBox.setSelected(false);
			controlPanel.privateGameCheckBox.setEnabled(false);
			controlPanel.updatingPrivateGame = false;
			enterButton.setVisible(true);
			newGameButton.setVisible(false);
		} else {
			controlPanel.updatingPause = true;
			controlPanel.pauseCheckBox.setSelected(message.pausing);
			controlPanel.pauseCheckBox.setEnabled(true);
			controlPanel.updatingPause = false;
			controlPanel.updatingPrivateGame = true;
			controlPanel.privateGameCheckBox.setSelected(message.privateGame);
			controlPanel.privateGameCheckBox.setEnabled(true);
			controlPanel.updatingPrivateGame = false;
			enterButton.setVisible(false);
			newGameButton.setVisible(true);
		}
	}

	public void CMD(ReplySender mc, ChatMessage message) {
		// Every chat line is routed by its chat id, so game, spectator and lobby chats share this
		// one handler.
		chatView.addChatMessage(message.chatID, message.sender, message.text);
	}

	/**
	 * Replays a batch of stored chat lines in list order through the same path as live messages.
	 */
	public void CMD(ReplySender mc, StatsListMessage message) {
		for (int i = 0; i < message.list.size(); i++) {
			app.log.ChatMessage y = message.list.get(i);
			chatView.addChatMessage(y.chatID, y.sender, y.text);
		}
	}

	public void CMD(ReplySender mc, SoundMessage message) {
		// Sounds are shown and played only for senders that are known and not ignored; anything
		// else is dropped silently.
		if ((message.sender != null) && App.ignored().indexOf(message.sender) == -1) {
			if (App.findUser(message.sender) != null) {
				chatView.displayMessage(message.sender, message.sender, message.sender, message.text);
				playSound(message.sound);
			}
		}
	}

	/**
	 * Handles an invitation to a game. League invitations ('\0') that include an ignored player
	 * are refused automatically. Otherwise a lobby line describes the offer, the matching buttons
	 * are revealed and the ring sound plays.
	 */
	public void CMD(ReplySender mc, TournamentRequestMessage message) {
		boolean ignoredPlayer = false;
		if (message.tournamentType == '\0') {
			for (int i = 0; i < message.players.length; i++) {
				String player = message.players[i];
				if (App.ignored().indexOf(player) != -1) {
					ignoredPlayer = true;
					break;
				}
			}
		}
		if (ignoredPlayer) {
			sendTokenChoice(false, false);
		} else {
			String text = "";
			choosePayment = message.choosePayment;
			// A payment-only request shows just the token button. A real invitation shows accept
			// and decline, and their handlers use choosePayment to decide on the popup.
			if (message.onlyChoosePayment && choosePayment) {
				text = "Odaberite žeton sa kojim želite da igrate partiju";
				tokenButton.setVisible(true);
				buttonBar.setVisible(true);
			} else {
				text += "Dobili ste poziv";
				if (message.oldGameID > 0) {
					text += " da nastavite";
				} else {
					text += " u";
				}
				if (message.tournamentType == '*') {
					text += " PRIJATELJSKU";
				}
				text += " partiju";
				if (message.oldGameID > 0) {
					text += " " + Game.formatId(message.oldGameID);
				}
				if (message.tournamentType == 'p') {
					text += " POJEDINAČNOG TAKMIČENJA";
				} else if (message.tournamentType == 'e') {
					text += " EKIPNOG TAKMIČENJA";
				}
				acceptButton.setVisible(true);
				declineButton.setVisible(true);
				buttonBar.setVisible(true);
			}
			// For example, a new individual-competition game of 100 and 2 with players A and B
			// reads "Dobili ste poziv u partiju POJEDINAČNOG TAKMIČENJA od 100 bula, 2 refea, sa
			// članovima A i B!", with names as App.playerName renders them.
			text += " od ";
			text += message.bule;
			text += " bula, ";
			text += message.refe;
			text += " refea, sa članovima ";
			for (int i = 0; i < message.players.length; i++) {
				if (i != 0) {
					text += " i ";
				}
				text += App.playerName(message.players[i]);
			}
			text += "!";
			chatView.displayMessage(AppConfig.lobbyChatId(), AppConfig.lobbyChatId(), "", text);
			playSoundFile("ring1", true);
		}
	}

	/**
	 * Switches to playing a game. A spectator or judge first leaves the game chat of the board's
	 * previous game; then the board takes the new info, the screen becomes GAME, seats are set
	 * with the user's own index and the game chat opens. The play clock starts from the server's
	 * elapsed time plus local time since now.
	 */
	public void CMD(ReplySender mc, GameStartMessage message) {
		tokenButton.setVisible(false);
		acceptButton.setVisible(false);
		declineButton.setVisible(false);
		buttonBar.setVisible(false);
		if ((gameBoard.gameInfo.gameID != 0) && ((App.currentUser.status == ScreenType.SPECTATE)
				|| (App.currentUser.status == ScreenType.JUDGE))) {
			App.mainFrame.chatView.closeChat(AppConfig.gameChatId(gameBoard.gameInfo.gameID));
		}
		// gameInfo must be replaced before showScreen and openChat, because both the layout and
		// the chat id read the new game's id.
		gameBoard.gameInfo = message.gameInfo;
		showScreen(GameMode.GAME);
		gameBoard.setPlayers(message.players, message.myIndex, false);
		chatView.openChat(AppConfig.gameChatId(gameBoard.gameInfo.gameID));
		IndexedValueMessage info = new IndexedValueMessage();
		info.index = GameInfo.GAME;
		info.value = Game.formatId(gameBoard.gameInfo.gameID);
		gameBoard.infoPanel.showRoom(info, gameBoard.gameInfo);
		gameBoard.elapsedBase = message.playingTime;
		gameBoard.timerStart = System.currentTimeMillis();
		gameBoard.startPlayTimer();
	}

	/**
	 * A notice ends any pending invitation: its buttons and any open match dialog go away, and the
	 * text appears in the lobby chat.
	 */
	public void CMD(ReplySender mc, NoticeMessage message) {
		tokenButton.setVisible(false);
		acceptButton.setVisible(false);
		declineButton.setVisible(false);
		buttonBar.setVisible(false);
		if (matchDialog != null) {
			matchDialog.dispose();
		}
		chatView.displayMessage(AppConfig.lobbyChatId(), AppConfig.lobbyChatId(), "", message.message);
	}

	/**
	 * A game has ended or been removed. If it is the board's game, all timers stop, both its chats
	 * close and the screen returns to CHAT. In every case the game is dropped from the list and
	 * the active count updated.
	 */
	public void CMD(ReplySender mc, GameIdMessage message) {
		if (gameBoard.gameInfo.gameID == message.gameID) {
			gameBoard.cancelPlayTimer();
			gameBoard.cancelAllTimers();
			gameBoard.clearTable();
			chatView.closeChat(AppConfig.gameChatId(gameBoard.gameInfo.gameID));
			chatView.closeChat(AppConfig.spectatorChatId(gameBoard.gameInfo.gameID, true));
			gameBoard.gameInfo = new Game();
			showScreen(GameMode.CHAT);
		}
		// The list lookup uses a probe Game that carries only the id.
		Game game = new Game();
		game.gameID = message.gameID;
		App.games().removeAt(App.games().indexOf(game));
		App.mainFrame.gameListPanel.setActiveCount(App.games().size());
	}

	/**
	 * Enters spectate mode for the given game: seat index 0, judge flag false, and the spectator
	 * chat rather than the game chat.
	 */
	public void CMD(ReplySender mc, GameStateMessage message) {
		gameBoard.gameInfo = message.gameInfo;
		showScreen(GameMode.SPECTATE);
		gameBoard.setPlayers(message.players.toArray(new String[message.players.size()]), 0, false);
		chatView.openChat(AppConfig.spectatorChatId(gameBoard.gameInfo.gameID, true));
	}

	/**
	 * Leaving a played game: its chat closes, and the board resets only if it still shows that
	 * game.
	 */
	public void CMD(ReplySender mc, GameIdAckMessage message) {
		chatView.closeChat(AppConfig.gameChatId(message.gameID));
		if (message.gameID == gameBoard.gameInfo.gameID) {
			gameBoard.clearTable();
			gameBoard.gameInfo = new Game();
			showScreen(GameMode.CHAT);
		}
	}

	/**
	 * Same as spectating, but in JUDGE mode with the judge flag passed to setPlayers.
	 */
	public void CMD(ReplySender mc, GameInfoPlayersMessage message) {
		gameBoard.gameInfo = message.gameInfo;
		showScreen(GameMode.JUDGE);
		gameBoard.setPlayers(message.players.toArray(new String[message.players.size()]), 0, true);
		chatView.openChat(AppConfig.spectatorChatId(gameBoard.gameInfo.gameID, true));
	}

	/**
	 * Leaving a spectated game: closes the spectator chat and resets the board only if it shows
	 * that game.
	 */
	public void CMD(ReplySender mc, GameIdOnlyMessage message) {
		chatView.closeChat(AppConfig.spectatorChatId(message.gameID, true));
		if (message.gameID == gameBoard.gameInfo.gameID) {
			gameBoard.clearTable();
			gameBoard.gameInfo = new Game();
			showScreen(GameMode.CHAT);
		}
	}

	/**
	 * Fills the duel table after sorting. Opponents with no games either way are skipped, so the
	 * row index i counts only the rows added, not the list position. A blank row always closes the
	 * table.
	 */
	public void CMD(ReplySender mc, PlayerStatsMessage message) {
		String header = "Dueli člana " + message.nick1;
		duelDialog.panel.setHeader(header);
		duelDialog.panel.model.clear();
		if (message.stats != null) {
			Collections.sort(message.stats);
			int i = 0;
			for (Rivalry h : message.stats) {
				if (h.better + h.worse > 0) {
					duelDialog.panel.model.addRow();
					duelDialog.panel.model.setValueAt(h.nick, i, 0);
					duelDialog.panel.model.setValueAt(" " + h.better, i, 1);
					duelDialog.panel.model.setValueAt(" " + h.worse, i, 2);
					duelDialog.panel.model.setValueAt(" " + (h.better + h.worse), i, 3);
					duelDialog.panel.model.setValueAt(CommonUtils.dateFormat.format(h.lastPlayed), i, 4);
					i++;
				}
			}
		}
		duelDialog.panel.model.addRow();
		duelDialog.panel.table.setVisible(true);
	}

	/**
	 * A non-zero league id is read as a year followed by a two-digit month; for example 201503
	 * becomes the header month "03/2015". Each row gets its 1-based rank in the first column.
	 */
	public void CMD(ReplySender mc, LeagueTableMessage message) {
		if (message.leagueID != 0) {
			String month = "" + message.leagueID;
			month = month.substring(4, 6) + "/" + month.substring(0, 4);
			leagueDialog.panel.setHeader("Stanje lige za mesec " + month);
		} else {
			leagueDialog.panel.setHeader("Trenutno stanje lige");
		}
		leagueDialog.panel.model.clear();
		for (int i1 = 0; i1 < message.table.length; i1++) {
			leagueDialog.panel.model.addRow();
			leagueDialog.panel.model.setValueAt(" " + (i1 + 1), i1, 0);
			String[] ss = message.table[i1];
			// Cells beyond the table's width are dropped. With five columns, one is the rank, so
			// at most four values of a row are copied.
			int columns = Math.min(ss.length, leagueDialog.panel.model.getColumnCount() - 1);
			for (int i2 = 0; i2 < columns; i2++) {
				leagueDialog.panel.model.setValueAt(ss[i2], i1, i2 + 1);
			}
		}
		leagueDialog.panel.table.setVisible(true);
	}

	/**
	 * Fills the message list and remembers the list's kind and admin flag for the popup actions.
	 * The text pane is cleared and the table hidden while rows are added.
	 */
	public void CMD(ReplySender mc, GroupListMessage message) {
		Browser.place(messageDialog);
		messageDialog.setVisible(true);
		messageDialog.panel.setHeader(message.title);
		adminMessages = message.isAdmin;
		messageType = message.vrsta;
		messageBlock = message.block;
		messageDialog.panel.model.clear();
		messageDialog.panel.table.setVisible(false);
		messageText.setText("");
		Collections.sort(message.list);
		int i1 = 0;
		for (PrivateMessage privateMessage : message.list) {
			messageDialog.panel.model.addRow();
			String number = " " + privateMessage.id;
			// Status 0 gets a trailing "*". The read action removes it, and the delete command
			// strips it from the number.
			if (privateMessage.status == 0) {
				number += "*";
			}
			// Izbaci delove teksta u vitičastim zagradama
			String text = privateMessage.text;
			// Removes every "{...}" section from the preview text. For example, "a{x}b{y}c"
			// becomes "abc". An unclosed "{" stops the loop and keeps the rest as is.
			for (int braceStart = text.indexOf('{'); braceStart != -1; braceStart = text.indexOf('{', braceStart)) {
				int braceEnd = text.indexOf('}', braceStart);
				if (braceEnd == -1) {
					break;
				}
				text = text.substring(0, braceStart) + text.substring(braceEnd + 1);
			}
			messageDialog.panel.model.setValueAt(number, i1, 0);
			messageDialog.panel.model.setValueAt(privateMessage.salje, i1, 1);
			messageDialog.panel.model.setValueAt(privateMessage.prima, i1, 2);
			messageDialog.panel.model.setValueAt(CommonUtils.dateTimeFormat.format(privateMessage.time), i1, 3);
			messageDialog.panel.model.setValueAt(text, i1, 4);
			i1++;
		}
		// A blank fifth-column row follows the messages, as in the other tables.
		messageDialog.panel.model.addRow();
		for (int i2 = 0; i2 < 5; i2++) {
			messageDialog.panel.model.setValueAt("", i1, i2);
		}
		messageDialog.panel.table.setVisible(true);
	}

	/**
	 * Fills the payment review table. The number column feeds the approve and reject popup.
	 */
	public void CMD(ReplySender mc, PlayerListMessage message) {
		Browser.place(paymentDialog);
		paymentDialog.setVisible(true);
		paymentDialog.panel.model.clear();
		paymentDialog.panel.table.setVisible(false);
		if (message.list != null) {
			int i1 = 0;
			for (Payment p : message.list) {
				paymentDialog.panel.model.addRow();
				paymentDialog.panel.model.setValueAt(" " + p.id, i1, 0);
				paymentDialog.panel.model.setValueAt(CommonUtils.dateTimeFormat.format(p.vreme), i1, 1);
				paymentDialog.panel.model.setValueAt(p.clan, i1, 2);
				paymentDialog.panel.model.setValueAt(" " + p.uplata, i1, 3);
				paymentDialog.panel.model.setValueAt(p.komentar, i1, 4);
				i1++;
			}
			paymentDialog.panel.model.addRow();
			for (int i2 = 0; i2 < 5; i2++) {
				paymentDialog.panel.model.setValueAt("", i1, i2);
			}
		}
		paymentDialog.panel.table.setVisible(true);
	}

	/**
	 * The statistics table is rebuilt with a new model each time, because its headers are the
	 * three player names and a fifth "Kup" column exists only when the game had a cup. The table
	 * must receive the new model before rows are added.
	 */
	public void CMD(ReplySender mc, TournamentTableMessage message) {
		Browser.place(statsDialog);
		statsDialog.setVisible(true);
		statsDialog.panel.setHeader("Partija " + message.gameID);
		if (message.kup) {
			statsDialog.panel.model = new RecordTableModel(
					new String[] { "Statistika", message.igrac[0], message.igrac[1], message.igrac[2], "Kup" });
		} else {
			statsDialog.panel.model = new RecordTableModel(
					new String[] { "Statistika", message.igrac[0], message.igrac[1], message.igrac[2] });
		}
		statsDialog.panel.table.setModel(statsDialog.panel.model);
		statsDialog.panel.model.clear();
		statsDialog.panel.table.setVisible(false);
		if (message.list != null) {
			int i1 = 0;
			for (TournamentEntry entry : message.list) {
				statsDialog.panel.model.addRow();
				statsDialog.panel.model.setValueAt(App.localize(entry.naziv), i1, 0);
				for (int i2 = 0; i2 < 3; i2++) {
					statsDialog.panel.model.setValueAt(entry.igrac[i2], i1, 1 + i2);
				}
				if (message.kup) {
					statsDialog.panel.model.setValueAt(entry.kup, i1, 4);
				}
				i1++;
			}
			statsDialog.panel.model.addRow();
			for (int i2 = 0; i2 < 4; i2++) {
				statsDialog.panel.model.setValueAt("", i1, i2);
			}
			if (message.kup) {
				statsDialog.panel.model.setValueAt("", i1, 4);
			}
		}
		statsDialog.panel.table.setVisible(true);
	}

	/**
	 * Id 1 fills the ranking dialog in the list's natural order. Id 2 fills the rating dialog
	 * ordered by RatingComparator, with the quotient computed here.
	 */
	public void CMD(ReplySender mc, IdListMessage message) {
		if (message.id == 1) {
			Browser.place(rankingDialog);
			rankingDialog.setVisible(true);
			rankingDialog.panel.model.clear();
			rankingDialog.panel.table.setVisible(false);
			if (message.list != null) {
				Collections.sort(message.list);
				int l = message.list.size();
				for (int i1 = 0; i1 < l; i1++) {
					PlayerStats stats = message.list.get(i1);
					rankingDialog.panel.model.addRow();
					rankingDialog.panel.model.setValueAt("" + (i1 + 1), i1, 0);
					rankingDialog.panel.model.setValueAt(stats.nick, i1, 1);
					rankingDialog.panel.model.setValueAt("" + stats.partijeZapocete, i1, 2);
					rankingDialog.panel.model.setValueAt("" + stats.partijeZavrsene, i1, 3);
					rankingDialog.panel.model.setValueAt("" + CommonUtils.numberFormat.format(stats.rating), i1, 4);
				}
				rankingDialog.panel.model.addRow();
				for (int i1 = 0; i1 < 5; i1++) {
					rankingDialog.panel.model.setValueAt("", l, i1);
				}
			}
			rankingDialog.panel.table.setVisible(true);
		}
		if (message.id == 2) {
			Browser.place(ratingDialog);
			ratingDialog.setVisible(true);
			ratingDialog.panel.model.clear();
			ratingDialog.panel.table.setVisible(false);
			if (message.list != null) {
				Collections.sort(message.list, new RatingComparator());
				int l = message.list.size();
				for (int i1 = 0; i1 < l; i1++) {
					PlayerStats stats = message.list.get(i1);
					ratingDialog.panel.model.addRow();
					ratingDialog.panel.model.setValueAt("" + (i1 + 1), i1, 0);
					ratingDialog.panel.model.setValueAt(stats.nick, i1, 1);
					ratingDialog.panel.model.setValueAt("" + stats.partijeZavrsene, i1, 2);
					ratingDialog.panel.model.setValueAt("" + CommonUtils.numberFormat.format(stats.rating), i1, 3);
					ratingDialog.panel.model.setValueAt(
							"" + (CommonUtils.numberFormat.format(stats.partijeZavrsene > 0 ? stats.rating / stats.partijeZavrsene : 0.)), i1, 4);
					ratingDialog.panel.model.setValueAt("" + CommonUtils.numberFormat.format(stats.rating2K), i1, 5);
					// Players below the comparator's minimum of finished games are drawn in grey,
					// which shows why they sort after everyone else.
					Color foreground = (stats.partijeZavrsene >= RatingComparator.minGames ? Color.BLACK : new Color(100, 100, 100));
					for (int ci = 0; ci < 6; ci++) {
						ratingDialog.panel.model.setCellColor(foreground, i1, ci);
					}
				}
				ratingDialog.panel.model.addRow();
				for (int i1 = 0; i1 < 6; i1++) {
					ratingDialog.panel.model.setValueAt("", l, i1);
					ratingDialog.panel.model.setCellColor(Color.BLACK, l, i1);
				}
			}
			ratingDialog.panel.table.setVisible(true);
		}
	}

	/**
	 * Fills the token transfer table. Only transfers from "admin" get a status text: a negative
	 * valid code gives "Odbijeno", 2 "Odobreno", 1 "Poklonjeno", and any other value "Čeka se
	 * odobrenje...".
	 */
	public void CMD(ReplySender mc, ForumMessage message) {
		Browser.place(tokenDialog);
		tokenDialog.setVisible(true);
		tokenDialog.panel.setHeader(message.title);
		tokenDialog.panel.model.clear();
		tokenDialog.panel.table.setVisible(false);
		if (message.list != null) {
			Collections.sort(message.list);
			int i1 = 0;
			for (Transfer k : message.list) {
				tokenDialog.panel.model.addRow();
				tokenDialog.panel.model.setValueAt(k.sender, i1, 0);
				tokenDialog.panel.model.setValueAt(k.receiver, i1, 1);
				tokenDialog.panel.model.setValueAt(CommonUtils.dateFormat.format(k.time), i1, 2);
				tokenDialog.panel.model.setValueAt(" " + k.value, i1, 3);
				String komentar = "";
				if (k.sender.equals("admin")) {
					if (k.valid < 0)
						komentar = "Odbijeno";
					else if (k.valid == 2)
						komentar = "Odobreno";
					else if (k.valid == 1)
						komentar = "Poklonjeno";
					else
						komentar = "Čeka se odobrenje...";
				}
				tokenDialog.panel.model.setValueAt(komentar, i1, 4);
				i1++;
			}
		}
		tokenDialog.panel.model.addRow();
		tokenDialog.panel.table.setVisible(true);
	}

	/**
	 * Opens the forum on the group tab with the groups of the current or archived forum. Each
	 * group's id is stored as row data for the double-click. The server's per-thread last-comment
	 * ids are recorded, and the old thread and comment views are cleared.
	 */
	public void CMD(ReplySender mc, ArchiveMessage message) {
		archive = message.archive;
		Browser.place(forumDialog);
		forumDialog.setVisible(true);
		forumTabs.setSelectedIndex(0);
		forumGroups.setHeader(archive ? "Arhiva foruma" : "Forum");
		forumGroups.model.clear();
		forumGroups.table.setVisible(false);
		int i1 = 0;
		for (ForumGroup group : message.groupsInfo) {  
			forumGroups.model.addRow();
			forumGroups.model.setValueAt(group.title, i1, 0);
			forumGroups.model.setValueAt(group.description, i1, 1);
			forumGroups.model.setValueAt(" " + group.threadsCount, i1, 2);
			forumGroups.model.setRowData(i1, group.groupID);
			i1++;
		}
		for (ThreadReference thread : message.threadsInfo) {
			App.updateThreadState(thread.groupID, thread.threadID, thread.lastCommentID, message.lastCommentID);
		}
		threadsPanel.setHeader("");
		threadsPanel.model.clear();
		commentsPanel.setHeader("");
		commentsPanel.messages.clear();
		forumGroups.model.addRow();
		forumGroups.table.setVisible(true);
	}

	/**
	 * Opens the thread tab for one group and remembers its id for new topics. Each thread id is
	 * stored as row data, and its last-comment id is recorded with 0 as the read marker.
	 */
	public void CMD(ReplySender mc, GroupThreadsMessage message) {
		groupId = message.grupaID;
		Browser.place(forumDialog);
		forumDialog.setVisible(true);
		forumTabs.setSelectedIndex(1);
		threadsPanel.setHeader("Grupa: " + message.nazivGrupe);
		threadsPanel.model.clear();
		threadsPanel.table.setVisible(false);
		int i1 = 0;
		for (ForumThread thread : message.threads) {
			threadsPanel.model.addRow();
			threadsPanel.model.setValueAt(" " + thread.id, i1, 0);
			threadsPanel.model.setValueAt(thread.title, i1, 1);
			threadsPanel.model.setValueAt(thread.autor, i1, 2);
			threadsPanel.model.setValueAt(" " + thread.commentsCount, i1, 3);
			threadsPanel.model.setRowData(i1, thread.id);
			App.updateThreadState(message.grupaID, thread.id, thread.lastCommentID, 0);
			i1++;
		}
		commentsPanel.setHeader("");
		commentsPanel.messages.clear();
		threadsPanel.model.addRow();
		threadsPanel.table.setVisible(true);
	}

	/**
	 * Handles three kinds of thread data. A full load arrives as a first batch, further
	 * continuation batches and a finalization. A single edited comment replaces one in place, and
	 * a new single comment is appended. Single comments apply only when they belong to the open
	 * thread.
	 */
	public void CMD(ReplySender mc, ThreadMessage message) {
		if (!message.singleComment) {
			threadId = message.temaID;
			lastCommentId = 0;
			if (!message.continuation) {
				Browser.place(forumDialog);
				forumDialog.setVisible(true);
				forumTabs.setSelectedIndex(2);
				commentsPanel.setHeader("Tema: " + message.nazivTeme + " - Učitavam...");
				commentsPanel.textPane.setText("");
				commentsPanel.messageCount = 0;
			} else {
				commentsPanel.messageCount++;
				// Continuation batches grow the dots after the loading header by one, wrapping to
				// none after 29. For example, the third batch shows three extra dots.
				if (commentsPanel.messageCount >= 30) {
					commentsPanel.messageCount = 0;
				}
				String dots = "";
				for (int i1 = 0; i1 < commentsPanel.messageCount; i1++) {
					dots += ".";
				}
				commentsPanel.setHeader("Tema: " + message.nazivTeme + " - Učitavam..." + dots);
			}
		}
		if (!message.singleComment || (message.temaID == threadId)) {
			// The message list is locked while it changes, and every path through the loop reaches
			// the unlock below.
			commentsPanel.messages.lock();
			if (!message.continuation && !message.singleComment) {
				commentsPanel.messages.clear();
			}
			for (int i1 = 0; i1 < message.komentari.size(); i1++) {
				ForumPost post = message.komentari.get(i1);
				if (!message.singleComment) {
					// lastCommentId ends as the highest id among all loaded batches, which is what
					// is reported when the thread is left.
					lastCommentId = Math.max(lastCommentId, post.id);
					commentsPanel.messages.add(post);
				} else {
					if (!message.newComments) {
						// Izmenjen komentar zamenjuje postojeći; nepoznat se preskače
						for (int i2 = 0; i2 < commentsPanel.messages.size(); i2++) {
							if (commentsPanel.messages.get(i2).id == post.id) {
								commentsPanel.messages.set(i2, post);
								commentsPanel.loadImage(post);
								break;
							}
						}
						continue;
					}
					commentsPanel.messages.add(post);
					commentsPanel.appendMessage(post);
				}
			}
			commentsPanel.messages.unlock();
			if (!message.singleComment) {
				// During a full load comments are only collected; the panel redraws the whole
				// thread once, when the final batch arrives.
				if (message.finalization) {
					Browser.place(forumDialog);
					forumDialog.setVisible(true);
					forumTabs.setSelectedIndex(2);
					commentsPanel.setHeader("Tema: " + message.nazivTeme);
					commentsPanel.reloadMessages();
				}
			}
			// Scrolling is queued so that it runs after the new text has been laid out.
			EventQueue.invokeLater(()
					-> ActionFactory.scrollToBottom(commentsPanel.scrollPane));
		}
	}

	/**
	 * Fills the team standings with a 1-based rank. Each row stores the team number multiplied by
	 * 1,000,000; the team popup divides by the same factor to get it back (7 is stored as
	 * 7000000).
	 */
	public void CMD(ReplySender mc, CompetitionMessage message) {
		Browser.place(teamDialog);
		teamDialog.setVisible(true);
		teamDialog.setTitle(message.title);
		teamDialog.panel.model.clear();
		teamDialog.panel.table.setVisible(false);
		if (message.list != null) {
			int i1 = 0;
			for (TeamStanding s : message.list) {
				teamDialog.panel.model.addRow();
				teamDialog.panel.model.setValueAt(" " + (i1 + 1), i1, 0);
				teamDialog.panel.model.setValueAt(s.ime, i1, 1);
				teamDialog.panel.model.setValueAt(s.kapiten, i1, 2);
				teamDialog.panel.model.setValueAt(s.clanovi, i1, 3);
				teamDialog.panel.model.setValueAt(" " + CommonUtils.numberFormat.format(s.bodovi), i1, 4);
				teamDialog.panel.model.setRowData(i1, s.redniBroj * 1000000);
				i1++;
			}
		}
		teamDialog.panel.model.addRow();
		teamDialog.panel.table.setVisible(true);
	}

	/**
	 * Fills the round results with three player blocks per row. A game id of 0 shows "nije
	 * odigrana" in place of a number.
	 */
	public void CMD(ReplySender mc, TitleListMessage message) {
		Browser.place(partyDialog);
		partyDialog.setVisible(true);
		partyDialog.panel.setHeader(message.title);
		partyDialog.panel.model.clear();
		partyDialog.panel.table.setVisible(false);
		if (message.list != null) {
			Collections.sort(message.list);
			int i1 = 0;
			for (RoundResult w : message.list) {
				partyDialog.panel.model.addRow();
				partyDialog.panel.model.setValueAt(" " + w.kolo, i1, 0);
				partyDialog.panel.model.setValueAt(
						w.partija_id == 0 ? "nije odigrana" : " " + w.partija_id, i1, 1);
				partyDialog.panel.model.setValueAt(w.nick[0], i1, 2);
				partyDialog.panel.model.setValueAt(" " + w.bodoviPartije[0], i1, 3);
				partyDialog.panel.model.setValueAt(" " + CommonUtils.numberFormat.format(w.bodovi[0]), i1, 4);
				partyDialog.panel.model.setValueAt(w.nick[1], i1, 5);
				partyDialog.panel.model.setValueAt(" " + w.bodoviPartije[1], i1, 6);
				partyDialog.panel.model.setValueAt(" " + CommonUtils.numberFormat.format(w.bodovi[1]), i1, 7);
				partyDialog.panel.model.setValueAt(w.nick[2], i1, 8);
				partyDialog.panel.model.setValueAt(" " + w.bodoviPartije[2], i1, 9);
				partyDialog.panel.model.setValueAt(" " + CommonUtils.numberFormat.format(w.bodovi[2]), i1, 10);
				i1++;
			}
		}
		partyDialog.panel.model.addRow();
		partyDialog.panel.table.setVisible(true);
	}

	/**
	 * Fills the player standings and remembers the competition kind for the row popup. Only team
	 * lists are sorted here; individual lists keep the server's order.
	 */
	public void CMD(ReplySender mc, TournamentListMessage message) {
		tournamentType = message.tournamentType;
		Browser.place(playerDialog);
		playerDialog.setVisible(true);
		playerDialog.setTitle(message.title);
		playerDialog.panel.model.clear();
		playerDialog.panel.table.setVisible(false);
		if (message.list != null) {
			if (tournamentType == 'e') {
				Collections.sort(message.list);
			}
			int i1 = 0;
			for (PlayerScore score : message.list) {
				// The low six digits of the packed number are checked; values of 10000 or more add
				// a "*" to the nick. For example, 7000123 gives 123 (no star) and 7010005 gives
				// 10005 (star).
				int bi = (score.redniBroj_brojIgraca % 1000000);
				playerDialog.panel.model.addRow();
				playerDialog.panel.model.setValueAt(" " + (i1 + 1), i1, 0);
				playerDialog.panel.model.setValueAt(score.nick + (bi >= 10000 ? "*" : ""), i1, 1);
				playerDialog.panel.model.setValueAt(" " + CommonUtils.numberFormat.format(score.bodovi), i1, 2);
				playerDialog.panel.model.setValueAt(" " + score.poeni, i1, 3);
				// Each of the five round columns depends on its status code: 3 shows dashes, 2
				// shows the points in brackets, 1 shows the plain points, and any other code
				// leaves the cell empty.
				for (int ki = 0; ki < 5; ki++) {
					if (score.status[ki] == 3) {
						playerDialog.panel.model.setValueAt(" --- ", i1, 4 + ki);
					} else if (score.status[ki] == 2) {
						playerDialog.panel.model.setValueAt(" [" + CommonUtils.numberFormat.format(score.bodoviKolo[ki]) + "]", i1, 4 + ki);
					} else if (score.status[ki] == 1) {
						playerDialog.panel.model.setValueAt(" " + CommonUtils.numberFormat.format(score.bodoviKolo[ki]), i1, 4 + ki);
					} else {
						playerDialog.panel.model.setValueAt("", i1, 4 + ki);
					}
				}
				// The whole packed number is kept as row data, and the admin popup sends it
				// unchanged.
				playerDialog.panel.model.setRowData(i1, score.redniBroj_brojIgraca);
				i1++;
			}
		}
		playerDialog.panel.model.addRow();
		playerDialog.panel.table.setVisible(true);
	}

	public void CMD(ReplySender mc, MemberListMessage message) {
		// Replaces the member list wholesale, then refreshes the club member count.
		App.members().replaceAll(message.members);
		App.mainFrame.controlPanel.updateClubCount();
	}

	/**
	 * Applies one member's change and refreshes every view that shows members: both lists, the
	 * count, the board's seat and the window title (which shows the user's own invisibility).
	 */
	public void CMD(ReplySender mc, MemberUpdateMessage message) {
		App.members().updatePlayer(message.member);
		Browser.refresh(App.mainFrame.controlPanel);
		Browser.refresh(App.mainFrame.gameListPanel);
		if (App.mainFrame.controlPanel != null) {
			App.mainFrame.controlPanel.updateClubCount();
		}
		if (App.mainFrame.gameBoard != null) {
			App.mainFrame.gameBoard.updatePlayer(message.member);
		}
		App.mainFrame.updateTitle();
	}

	public void CMD(ReplySender mc, NoteMessage message) {
		// Stores the notes text for a nick in the shared App.notes map.
		App.notes.put(message.nick, message.notes);
	}

	public void CMD(ReplySender mc, GameListMessage message) {
		// The game list is replaced wholesale, and the panel's count is refreshed from it.
		App.games().replaceAll(message.value);
		App.mainFrame.gameListPanel.setActiveCount(App.games().size());
	}

	public void CMD(ReplySender mc, GameUpdateMessage message) {
		App.games().update(message.game);
		App.mainFrame.gameListPanel.setActiveCount(App.games().size());
	}

	/**
	 * Replaces an existing game entry. When its judge status changes to 1 and the user is a judge,
	 * a ring sounds. If the board shows this game, the board takes the new info and updates its
	 * spectator label.
	 */
	public void CMD(ReplySender mc, GameRefMessage message) {
		Game game = message.game;
		int index = App.games().indexOf(message.game);
		if (index != -1) {
			Game oldGame = App.games().getGame(message.game.gameID);
			App.games().set(index, game);
			if ((game.judgeStatus == 1) && (oldGame.judgeStatus != 1)) {
				if (App.currentUser.isJudge) {
					playSoundFile("ring2", true);
				}
			}
		}
		gameListPanel.setActiveCount(App.games().size());
		if (game.gameID == gameBoard.gameInfo.gameID) {
			gameBoard.gameInfo = game;
			gameBoard.updateSpectatorLabel();
		}
	}

	public void CMD(ReplySender mc, GameListReplyMessage message){
		// Only an open history window receives the list; a reply arriving after it was closed is
		// ignored.
		if (App.mainFrame.tableFrame != null) {
			App.mainFrame.tableFrame.firstTab.setGames(message.games);
		}
	}
	
	/**
	 * Routes hand details to the wide history window or to the board's own narrow history panel
	 * according to the frame type, and opens a specific hand when a positive id is given.
	 */
	public void CMD(ReplySender mc, HandInfoMessage message) {
		GameHistoryDialog dialog = null;
		if (message.frameType == GameHistoryDialog.MODE_WIDE) {
			dialog = tableFrame;
		}
		if (message.frameType == GameHistoryDialog.MODE_NARROW) {
			if (gameBoard != null) {
				dialog = gameBoard.historyPanel;
			}
		}
		if (dialog != null) {
			dialog.secondTab.showGame(message.gameInfo, message.handInfos);
			if (message.showHandID > 0) {
				dialog.thirdTab.showHand(message.showHandID);
			}
		}
	}

	// Ažurira naslov prozora i tekst u dnu prozora
	public void updateTitle() {
		// Rebuilds the title from the app name, the nick and an invisibility marker, followed by
		// the server-set suffix. For example, nick "ana", invisible, with suffix "X" gives the app
		// name followed by " [ana - nevidljiv] X". The footer text goes to the status field.
		String text = "";
		text += App.appName + " [";
		text += App.currentUser.nick;
		if (App.currentUser.invisible) {
			text += " - nevidljiv";
		}
		text += "] ";
		setTitle(text + App.titleSuffix);
		statusField.setText(App.footerText);
		bottomPanel.revalidate();
	}

	/**
	 * Handles slash commands that arrive as chat text. The message is split on single spaces, and
	 * each word's start offset is kept so that a command can take the rest of the raw message with
	 * its inner spaces intact. For example, "/ruznereci a, b" gives words "/ruznereci", "a," and
	 * "b", and the tail from the second offset is "a, b".
	 */
	public void handleChatCommand(String message, String chatID) {
		List<String> words = new ArrayList<>();
		List<Integer> offsets = new ArrayList<>();
		int start = 0;
		for (int i = 0; i <= message.length(); i++) {
			if (i == message.length() || message.charAt(i) == ' ') {
				if (i > start) {
					words.add(message.substring(start, i));
					offsets.add(start);
				}
				start = i + 1;
			}
		}
		if (words.size() == 0) {
			return;
		}
		String command = words.get(0);
		// Acts only while playing, and only if the chat tag decodes to the board's game id. This
		// keeps a command meant for another game from starting a seat timer here.
		if (command.equals("/pokazi")) {
			// Komanda: prikaz u tekućoj partiji
			if (words.size() != 2) {
				return;
			}
			if (App.mainFrame.mode != GameMode.GAME) {
				return;
			}
			if (AppConfig.decodeTag(chatID) != gameBoard.gameInfo.gameID) {
				return;
			}
			int seat = Values.parseIntOrDefault(words.get(1), 0);
			gameBoard.startSeatTimer(seat);
		} else if (command.equals("/naslov")) {
			// Komanda: naslov prozora
			App.titleSuffix = message.substring(8);
			updateTitle();
		} else if (command.equals("/naslovdole")) {
			// Komanda: tekst u dnu prozora
			App.footerText = message.substring(12);
			updateTitle();
		} else if (command.equals("/porukasvima")) {
			// Komanda: poruka svima
			String text = message.substring(13);
			// The broadcast text is shown in every open chat tab.
			for (String tab : chatView.getTabNames()) {
				chatView.displayMessage(tab, tab, "", text);
			}
		} else if (command.equals("/novaporuka")) {
			// Komanda: oznaka nove poruke
			if (words.size() >= 2) {
				// Kind 1 flags a new memo message for anyone, kind 2 a new admin message for super
				// admins, and kind 3 a new payment for super admins or the "admin" nick. The chat
				// buttons are refreshed after any kind.
				int kind = Values.parseIntOrDefault(words.get(1), 0);
				if (kind == 1) {
					App.hasNewMessage = true;
				} else if (kind == 2) {
					if (App.currentUser.isSuperAdmin) {
						App.hasNewAdminMessage = true;
					}
				} else if (kind == 3) {
					if (App.currentUser.isSuperAdmin || App.currentUser.nick.equals("admin")) {
						App.hasNewPayment = true;
					}
				}
				chatView.updateButtons();
			}
		} else if (command.equals("/direktnaporuka")) {
			// Komanda: prikaz direktne poruke, prelomljene na razmaku posle svakih 50 znakova
			if (words.size() >=2) {
				// Inserts a line break at the first space at or after each 50 characters. For
				// example, in a 120-character text with spaces at 53 and 104, the first break goes
				// at 53 and the search resumes at 103, so the second break lands at 104.
				String text = message.substring(offsets.get(1));
				int from = 50;
				while (from < text.length()) {
					int space = text.indexOf(' ', from);
					if (space == -1) {
						break;
					}
					text = text.substring(0, space) + "\n" + text.substring(space + 1);
					from = space + 50;
				}
				Dialogs.warning(App.mainFrame, text);
				return;
			}
		} else if (command.equals("/ruznereci")) {
			// Komanda: ružne reči
			if (offsets.size() >= 2) {
				// The rest of the message is split on commas into the bad-word list; with no
				// argument both the text and the list are emptied.
				App.badWordsText = message.substring(offsets.get(1));
			} else {
				App.badWordsText = "";
			}
			App.badWords = Values.splitStringsBy(App.badWordsText, 0, ",");
		} else if (command.equals("/predefinisanitekstovi")) {
			// Komanda: predefinisani tekstovi
			if (offsets.size() >= 2) {
				App.presetText = message.substring(offsets.get(1));
			} else {
				App.presetText = "";
			}
			App.presetTexts = Values.splitStringsBy(App.presetText, 0, ",");
		} else if (command.equals("/kartenakrajuruke")) {
			// Komanda: prikaz karata na kraju ruke
			if (words.size() == 2) {
				gameBoard.blockCardView = (Values.parseIntOrDefault(words.get(1), 0) == 0);
			}
		} else if (command.equals("/ulazi_u_klub")) {
			// Komanda: ulaz u klub, brišu se lokalni spiskovi prijatelja i ignorisanih
			App.settings().setString("members.friends", null);
			App.settings().setString("members.ignored", null);
		} else if (command.equals("/usao_u_klub")) {
			// Komanda: potvrda ulaska u klub
			chatView.input.requestFocus();
		} else if (command.equals("/prviulaz")) {
			// Komanda: prvi ulaz u program 
			if (Dialogs.confirm(App.mainFrame, "Dobrodošli u Alnovo klub Primer!\n" + "Da li želite da pogledate uputstvo za korišćenje programa?")) {
				openHelpPage("Uputstvo za igru", (AppConfig.siteUrl() + "/dokumenti/uputstvo_za_igru.htm"));
			}
		} else if (command.equals("/spisaktakmicenja")) {
			// Komanda: spisak takmičenja
			App.teamCompetitions.clear();
			App.individualCompetitions.clear();
			// Arguments come in name and id pairs. For example, "/spisaktakmicenja E1 5 P2 6"
			// files E1 (id 5) as a team competition and P2 (id 6) as individual. Any name starting
			// with "E" is treated as team. An odd trailing name without an id is skipped.
			for (int i = 2; i < words.size(); i += 2) {
				App.Competition competition = new App.Competition();
				competition.id = Values.parseIntOrDefault(words.get(i), 0);
				competition.name = words.get(i - 1);
				if (competition.name.startsWith("E")) {
					App.teamCompetitions.add(competition);
				} else {
					App.individualCompetitions.add(competition);
				}
			}
		} else if (command.equals("/propvalue")) {
			// Komanda: vrednost svojstva (prijatelji, ignorisani)
			String propName = words.get(1);
			// The value is the raw rest of the message from the third word on, split on commas
			// into the friends or ignore list.
			String propValue = (words.size() >= 3) ? message.substring(offsets.get(2)) : "";
			if (propName.equals("friends")) {
				App.friendList().replaceAll(propValue.split(","));
			}
			if (propName.equals("ignored")) {
				App.ignored().replaceAll(propValue.split(","));
			}
		}
	}

	/**
	 * On press, the row under the pointer becomes the selection so the popup acts on it. The popup
	 * is checked on both press and release because Swing platforms differ on which event is the
	 * popup trigger. It is offered only for an archived month, with seats 1 to 3 for the nick in
	 * the second column.
	 */
	private void onLeagueClick(MouseEvent event) {
		if (event.getID() == MouseEvent.MOUSE_PRESSED) {
			int rowUnderMouse = leagueDialog.panel.table.rowAtPoint(event.getPoint());
			if (rowUnderMouse >= 0) {
				if (!leagueDialog.panel.table.isRowSelected(rowUnderMouse)) {
					leagueDialog.panel.table.getSelectionModel()
							.setSelectionInterval(rowUnderMouse, rowUnderMouse);
				}
			}
		}
		if (event.getID() == MouseEvent.MOUSE_PRESSED || event.getID() == MouseEvent.MOUSE_RELEASED) {
			int srow = leagueDialog.panel.table.getSelectedRow();
			if (event.isPopupTrigger() && srow != -1 && leagueId > 0) {
				JPopupMenu menu = ComponentFactory.createPopupMenu();
				
				Object nickObject = leagueDialog.panel.table.getValueAt(srow, 1);
				if (nickObject instanceof String) {
					final String nick = ((String)nickObject).trim();
					
					menu.add(ActionFactory.action("Pobednik", () -> sendLeagueSeat(nick, 1)));
					menu.add(ActionFactory.action("Drugi", () -> sendLeagueSeat(nick, 2)));
					menu.add(ActionFactory.action("Treći", () -> sendLeagueSeat(nick, 3)));
					
					Point p = event.getComponent().getLocationOnScreen();
					Point p1 = App.mainFrame.getLocationOnScreen();
					// The component-relative click point is shifted by the table's offset from the
					// frame, because the menu is shown relative to the frame.
					menu.show(App.mainFrame, event.getX() + p.x - p1.x, event.getY() + p.y - p1.y);
				}
			}
		}
	}

	/**
	 * Sends the place for the nick, then reloads the same month so the table shows the result.
	 */
	private void sendLeagueSeat(String nick, int taken) {
		if (leagueId != 0) {
			App.sendCommand("/ligamesto " + leagueId + " " + nick + " " + taken);
			loadLeague(leagueId); // Osveži tabelu lige
		}
	}

	/**
	 * Renders the fifth column (the brace-stripped text) of the selected row with markup. Nothing
	 * changes when no row is selected.
	 */
	public void showSelectedMessage() {
		int selectedRow = messageDialog.panel.table.getSelectedRow();
		if (selectedRow != -1) {
			Object messageObject = messageDialog.panel.table.getValueAt(selectedRow, 4);
			if (messageObject instanceof String) {
				String message = (String)messageObject;
				messageText.setText("");
				MarkupRenderer.insertMarkup(messageText, message, Color.BLACK, 0);
			}
		}
	}
	
	/**
	 * Builds the message popup. With one row selected it offers a reply when the user is not the
	 * sender, and in admin lists for super admins a read item for starred numbers plus approve and
	 * refuse for new-member notices. Delete is always last and works on every selected row.
	 */
	private void onMessageClick(MouseEvent event) {
		if (event.getID() == MouseEvent.MOUSE_PRESSED) {
			int rowUnderMouse = messageDialog.panel.table.rowAtPoint(event.getPoint());
			if (rowUnderMouse >= 0) {
				if (!messageDialog.panel.table.isRowSelected(rowUnderMouse)) {
					messageDialog.panel.table.getSelectionModel()
							.setSelectionInterval(rowUnderMouse, rowUnderMouse);
				}
			}
		}
		if (event.getID() == MouseEvent.MOUSE_PRESSED || event.getID() == MouseEvent.MOUSE_RELEASED) {
			int[] irows = messageDialog.panel.table.getSelectedRows();
			if (event.isPopupTrigger() && irows != null && irows.length > 0 && irows[0] != -1) {
				JPopupMenu menu = ComponentFactory.createPopupMenu();
				
				// Akcije za jednu označenu poruku
				if (irows.length == 1) {
					int srow = irows[0];
					Object numObject = messageDialog.panel.table.getValueAt(srow, 0);
					if (numObject instanceof String) {
						String num = ((String)numObject).trim();
						
						String sender = (String)messageDialog.panel.table.getValueAt(srow, 1);
						String receiver = (String)messageDialog.panel.table.getValueAt(srow, 2);
						String text = (String)messageDialog.panel.table.getValueAt(srow, 4);
						
						if (!sender.equals(App.currentUser.nick)) {
							menu.add(buildMessageAction("Odgovori", irows, MessageOperation.akReply));
						}
						if (adminMessages) {
							if (App.currentUser.isSuperAdmin) {
								if (num.endsWith("*")) {
									menu.add(buildMessageAction("Pročitana", irows, MessageOperation.akRead));
								}
								// A registration notice is recognised by being from and to
								// "admin", starting with the 26-character prefix and having a dot
								// after it. The nick is the text between the prefix and that dot.
								if (sender.equals("admin") && receiver.equals("admin") && text.startsWith("Registrovan je novi član: ") && text.substring(26).indexOf('.') != -1) {
									if (menu.getComponentCount() > 0) menu.add(new JSeparator());
									menu.add(buildMessageAction("Odobri", irows, MessageOperation.akAllowNick));
									menu.add(buildMessageAction("Odbij", irows, MessageOperation.akRefuseNick));
								}
							}
						}
					}
				}
				if (menu.getComponentCount() > 0) menu.add(new JSeparator());
				menu.add(buildMessageAction("Obriši", irows, MessageOperation.akDelete));
				
				Point p = event.getComponent().getLocationOnScreen();
				Point p1 = App.mainFrame.getLocationOnScreen();
				menu.show(App.mainFrame, event.getX() + p.x - p1.x, event.getY() + p.y - p1.y);
			}
		}
	}

	private Action buildMessageAction(String text, int[] rows, MessageOperation op) {
		// The row indexes are copied when the menu is built, so a later change of selection cannot
		// redirect the action.
		final int[] rows1 = Arrays.copyOf(rows, rows.length);
		return ActionFactory.action(text, () -> applyMessageOperation(rows1, op));
	}

	/**
	 * Runs one popup action. Delete walks the rows from last to first so that removing a row does
	 * not shift the indexes still to be removed, sends the number without its star (plus "*" for
	 * admin lists) and reselects the first deleted position. The other actions use only the first
	 * row.
	 */
	private void applyMessageOperation(int[] rows, MessageOperation operation) {
		if (operation == MessageOperation.akDelete) {
			messageDialog.panel.table.setVisible(false);
			for (int srow = rows.length - 1; srow >= 0; srow--) {
				int row = rows[srow];
				Object numObject = messageDialog.panel.table.getValueAt(row, 0);
				if (numObject instanceof String) {
					String num = ((String)numObject).trim();
					App.sendCommand("/obrisiporuku " + num.replace("*", "") + (adminMessages ? "*" : ""));
				}
				messageDialog.panel.model.removeRow(row);
			}
			messageDialog.panel.table.setVisible(true);
			messageText.setText("");
			if (messageDialog.panel.model.getRowCount() > 0) {
				messageDialog.panel.table.getSelectionModel().setSelectionInterval(
						rows[0], rows[0]);
			}
		} else {
			int row = rows[0];
			String text = (String)messageDialog.panel.table.getValueAt(row, 4);
			switch (operation) {
			case akReply: {
				// The reply goes to the sender column. In admin lists an unread message is first
				// marked read on the server and in the table.
				String receiver = (String)messageDialog.panel.table.getValueAt(row, 1);
				String msg = Dialogs.askLongText(App.mainFrame, "Poruka za " + receiver);
				if (msg == null) return;
				if (adminMessages) {
					Object numObject = messageDialog.panel.table.getValueAt(row, 0);
					if (numObject instanceof String) {
						String num = ((String)numObject).trim();
						if (num.endsWith("*")) {
							App.sendCommand("/procitajporuku " + num);
							messageDialog.panel.table.setValueAt(num.substring(0, num.length() - 1), row, 0);
						}
					}
				}
				App.sendCommand("/poruka " + receiver + (adminMessages ? "*" : "") + " " + msg);
				break;
			}
			case akRead:
				if (adminMessages) {
					Object numObject = messageDialog.panel.table.getValueAt(row, 0);
					if (numObject instanceof String) {
						String num = ((String)numObject).trim();
						if (num.endsWith("*")) {
							App.sendCommand("/procitajporuku " + num);
							messageDialog.panel.table.setValueAt(num.substring(0, num.length() - 1), row, 0);
						}
					}
				}
				break;
			case akAllowNick:
				// The nick is cut from after the 26-character prefix up to the first dot; for
				// example, "Registrovan je novi član: pera." yields "pera". Refusing asks for
				// confirmation, approving does not.
				if (text.startsWith("Registrovan je novi član: ")) {
					text = text.substring(26);
					int dot = text.indexOf('.');
					if (dot != -1) {
						String nick = text.substring(0, dot);
						App.sendCommand("/odobrinick " + nick);
					}
				}
				break;
			case akRefuseNick:
				if (text.startsWith("Registrovan je novi član: ")) {
					text = text.substring(26);
					int dot = text.indexOf('.');
					if (dot != -1) {
						String nick = text.substring(0, dot);
						if (Dialogs.confirm(App.mainFrame,
								"Da li ste sigurni da želite da ODBIJETE nick " + nick + "?")) {
							App.sendCommand("/odbijnick " + nick);
						}
					}
				}
				break;
			default:
			}
		}
	}

	/**
	 * On the payment list the popup approves ("1") or rejects ("0") the payment number taken from
	 * the first column.
	 */
	private void onPaymentClick(MouseEvent event) {
		if (event.getID() == MouseEvent.MOUSE_PRESSED) {
			int rowUnderMouse = paymentDialog.panel.table.rowAtPoint(event.getPoint());
			if (rowUnderMouse >= 0) {
				if (!paymentDialog.panel.table.isRowSelected(rowUnderMouse)) {
					paymentDialog.panel.table.getSelectionModel()
							.setSelectionInterval(rowUnderMouse, rowUnderMouse);
				}
			}
		}
		if (event.getID() == MouseEvent.MOUSE_PRESSED || event.getID() == MouseEvent.MOUSE_RELEASED) {
			int srow = paymentDialog.panel.table.getSelectedRow();
			if (event.isPopupTrigger() && srow != -1) {
				Object numObject = paymentDialog.panel.table.getValueAt(srow, 0);
				if (numObject instanceof String) {
					String num = ((String)numObject).trim();
					
					JPopupMenu menu = ComponentFactory.createPopupMenu();
					menu.add(new CommandAction("Odobri uplatu", AppConfig.lobbyChatId(), "/odobriuplatu " + num + " 1"));
					menu.add(new CommandAction("Odbij uplatu", AppConfig.lobbyChatId(), "/odobriuplatu " + num + " 0"));
					Point p = event.getComponent().getLocationOnScreen();
					Point p1 = App.mainFrame.getLocationOnScreen();
					menu.show(App.mainFrame, event.getX() + p.x - p1.x, event.getY() + p.y - p1.y);
				}
			}
		}
	}

	/**
	 * A left double-click on a group requests its threads, using the group id kept as row data and
	 * the current archive flag.
	 */
	private void onGroupClick(MouseEvent event) {
		int srow = forumGroups.table.getSelectedRow();
		if (srow != -1) {
			if (event.getButton() == MouseEvent.BUTTON1 && event.getID() == MouseEvent.MOUSE_CLICKED) {
				if (event.getClickCount() == 2) {
					Object valueObject = forumGroups.model.getRowData(srow);
					if (valueObject != null && valueObject instanceof Integer) {
						App.sendCommand("/forum grupa " + valueObject + " " + (archive ? "1" : "0"));
					}
				}
			}
		}
	}

	/**
	 * A left double-click opens a thread by the id in its row data. Other clicks give admins a
	 * management popup: move to any group with a non-zero id, show or hide, close and archive
	 * (outside the archive), restore (inside it) and delete. All but the move items ask for
	 * confirmation.
	 */
	private void onThreadClick(MouseEvent event) {
		if (event.getClickCount() == 2 && event.getID() == MouseEvent.MOUSE_CLICKED) {
			int srow = threadsPanel.table.getSelectedRow();
			if (srow != -1) {
				if (event.getButton() == MouseEvent.BUTTON1) {
					Object valueObject = threadsPanel.model.getRowData(srow);
					if (valueObject != null && valueObject instanceof Integer) {
						App.sendCommand("/forum tema " + valueObject);
					}
				}
			}
		} else {
			if (event.getID() == MouseEvent.MOUSE_PRESSED) {
				int rowUnderMouse = threadsPanel.table.rowAtPoint(event.getPoint());
				if (rowUnderMouse >= 0) {
					if (!threadsPanel.table.isRowSelected(rowUnderMouse)) {
						threadsPanel.table.getSelectionModel()
								.setSelectionInterval(rowUnderMouse, rowUnderMouse);
					}
				}
			}
			if (event.getID() == MouseEvent.MOUSE_PRESSED || event.getID() == MouseEvent.MOUSE_RELEASED) {
				int srow = threadsPanel.table.getSelectedRow();
				if (event.isPopupTrigger() && srow != -1 && App.currentUser.isAdmin) {
					JPopupMenu menu = ComponentFactory.createPopupMenu();
					
					// This local threadId is the thread under the pointer; the threadId field is
					// the thread open in the comments tab.
					int threadId = 0;
					Object valueObject = threadModel.getRowData(srow);
					if (valueObject != null && valueObject instanceof Integer) {
						threadId = (Integer)valueObject;
					}
					
					String author = "";
					valueObject = threadModel.getValueAt(srow, 2);
					if (valueObject != null && valueObject instanceof String) {
						author = (String)valueObject;
					}
					
					JMenu moveThreadMenu = ComponentFactory.createMenu("Premesti u");
					for (int i = 0; i < forumGroups.model.getRowCount(); i++) {
						valueObject = forumGroups.model.getRowData(i);
						if (valueObject != null && valueObject instanceof Integer) {
							int groupId = (Integer)valueObject;
							if (groupId != 0) {
								String groupName = "";
								valueObject = forumGroups.model.getValueAt(i, 0);
								if (valueObject != null && valueObject instanceof String) {
									groupName = (String)valueObject;
									
									moveThreadMenu.add(buildForumAction(groupName,
											"/forum premestitemu " + threadId + " " + groupId + " " + (archive ? "1" : "0"), null));
								}
							}
						}
					}
					menu.add(moveThreadMenu);
					
					// An author starting with "!" makes the menu offer "Prikaži temu" rather than
					// "Sakrij temu".
					if (author.startsWith("!")) {
						menu.add(buildForumAction("Prikaži temu", "/forum prikazitemu " + threadId + " " + (archive ? "1" : "0"), 
								"Da li ste sigurni da želite da prikažete označenu temu?"));
					} else {
						menu.add(buildForumAction("Sakrij temu", "/forum sakrijtemu " + threadId + " " + (archive ? "1" : "0"), 
								"Da li ste sigurni da želite da sakrijete označenu temu?"));
					}
					if (!archive) {
						menu.add(buildForumAction("Zatvori", "/forum zatvoritemu " + threadId + " " + (archive ? "1" : "0"), 
								"Da li ste sigurni da želite da zatvorite označenu temu?"));
					}
					if (!archive) {
						menu.add(buildForumAction("Arhiviraj", "/forum arhivirajtemu " + threadId + " " + (archive ? "1" : "0"), 
								"Da li ste sigurni da želite da arhivirate označenu temu?"));
					} else {
						menu.add(buildForumAction("Vrati iz arhive", "/forum vratitemu " + threadId + " " + (archive ? "1" : "0"), 
								"Da li ste sigurni da želite da vratite iz arhive označenu temu?"));
					}
					menu.add(buildForumAction("Obriši", "/forum obrisitemu " + threadId + " " + (archive ? "1" : "0"), 
							"Da li ste sigurni da želite da obrišete označenu temu?"));
					
					menu.show(event.getComponent(), event.getX(), event.getY());
				}
			}
		}
	}

	/**
	 * Team rows keep the team number times 1,000,000, so the view command divides it back (7000000
	 * gives 7). Super admins also get a confirmed exclusion, which sends the unscaled value.
	 */
	private void onTeamClick(MouseEvent event) {
		if (event.getID() == MouseEvent.MOUSE_PRESSED) {
			int rowUnderMouse = teamDialog.panel.table.rowAtPoint(event.getPoint());
			if (rowUnderMouse >= 0) {
				if (!teamDialog.panel.table.isRowSelected(rowUnderMouse)) {
					teamDialog.panel.table.getSelectionModel()
							.setSelectionInterval(rowUnderMouse, rowUnderMouse);
				}
			}
		}
		if (event.getID() == MouseEvent.MOUSE_PRESSED || event.getID() == MouseEvent.MOUSE_RELEASED) {
			int srow = teamDialog.panel.table.getSelectedRow();
			if (event.isPopupTrigger() && srow != -1) {
				int idE = 0;
				Object idObject = teamDialog.panel.model.getRowData(srow);
				if (idObject != null && idObject instanceof Integer) {
					idE = (Integer)idObject;
				}
				JPopupMenu menu = ComponentFactory.createPopupMenu();
				menu.add(new CommandAction("Pregled ekipe", AppConfig.lobbyChatId(), "/takmpregled e igraci " + (idE / 1000000)));
				if (App.currentUser.isSuperAdmin) {
					menu.add(new ConfirmCommandAction("Izbaci", "Da li ste sigurni da želite da izbacite označenu ekipu?",
							AppConfig.lobbyChatId(), "/takmicenje e izbaci " + idE));
				}
				menu.show(event.getComponent(), event.getX(), event.getY());
			}
		}
	}

	/**
	 * Super admins get "Dodaj poene" on a player row, sending the packed number from the row data
	 * followed by the points. Individual competitions also offer a confirmed exclusion.
	 */
	private void onPlayerClick(MouseEvent event) {
		if (event.getID() == MouseEvent.MOUSE_PRESSED) {
			int rowUnderMouse = playerDialog.panel.table.rowAtPoint(event.getPoint());
			if (rowUnderMouse >= 0) {
				if (!playerDialog.panel.table.isRowSelected(rowUnderMouse)) {
					playerDialog.panel.table.getSelectionModel()
							.setSelectionInterval(rowUnderMouse, rowUnderMouse);
				}
			}
		}
		if (event.getID() == MouseEvent.MOUSE_PRESSED || event.getID() == MouseEvent.MOUSE_RELEASED) {
			int srow = playerDialog.panel.table.getSelectedRow();
			if (event.isPopupTrigger() && srow != -1 && App.currentUser.isSuperAdmin) {
				JPopupMenu menu = ComponentFactory.createPopupMenu();
				int taken = 0;
				Object takenObject = playerDialog.panel.model.getRowData(srow);
				if (takenObject != null && takenObject instanceof Integer) {
					taken = (Integer)takenObject;
				}
				menu.add(new ParamCommandAction("Dodaj poene", new String[] { "Koliko poena?" }, AppConfig.lobbyChatId(),
						"/takmicenje " + tournamentType + " dodajpoene " + taken, null));
				if (tournamentType == 'p') {
					menu.add(new ConfirmCommandAction("Izbaci", "Da li ste sigurni da želite da izbacite označenog igrača?",
							AppConfig.lobbyChatId(), "/takmicenje " + tournamentType + " izbaci " + taken));
				}
				menu.show(event.getComponent(), event.getX(), event.getY());
			}
		}
	}

	/**
	 * Wraps a forum command in a menu action; a non-null confirmation text is asked first.
	 */
	public Action buildForumAction(String text, String command, String confirmation) {
		return ActionFactory.action(text, () -> handleForumCommand(command, confirmation));
	}

	/**
	 * Asks for confirmation when given and sends the command. For comment deletion it also removes
	 * the comment from the open thread view on the event thread, since the panel is not reloaded.
	 */
	private void handleForumCommand(String command, String confirmation) {
		if (confirmation != null) {
			if (!Dialogs.confirm(App.mainFrame, confirmation)) return;
		}
		if (command.startsWith("/forum obrisikomentar ")) {
			// 22 is the length of "/forum obrisikomentar ", so the id is the rest of the command.
			String id = "#" + command.substring(22) + " "; // Razmak iza broja, da npr. #11 ne bi odgovarao #110
			EventQueue.invokeLater(() -> {
				// Ukloni obrisani komentar iz prikaza teme
				if (forumDialog.isVisible() && forumTabs.getSelectedIndex() == 2) {
					Document doc = commentsPanel.textPane.getDocument();
					if (doc != null) {
						String text = "";
						try {
							text = doc.getText(0, doc.getLength());
						} catch (BadLocationException e) {
						}
						int idPos = text.indexOf(id);
						if (idPos >= 0) {
							try {
								// The cut runs to the blank line before the next comment's "#",
								// plus 2 characters, so the next header stays. For example, "#5
								// a\n\n#6 b" loses "#5 a\n\n" and keeps "#6 b". Without a
								// following comment it runs to the end.
								int endPos = text.indexOf("\n\n#", idPos + 1);
								if (endPos >= 0) { // Do sledećeg komentara
									doc.remove(idPos, endPos - idPos + 2);
								} else { // Do kraja
									doc.remove(idPos, text.length() - idPos);
								}
							} catch (BadLocationException e) {
							}
						}
					}
				}
			});
		}
		App.sendCommand(command);
	}

	/**
	 * Repeats the title prompt until a non-empty title is given or the dialog is cancelled, then
	 * asks for the first comment. Cancelling either prompt sends nothing.
	 */
	private void createTopic() {
		String title = "(tema)";
		while (true) {
			title = Dialogs.input(App.mainFrame, "Nova tema", "");
			if (title == null) {
				return;
			}
			if (title.length() != 0) {
				title = title.replace('`', '\''); // ` razdvaja naslov od komentara u komandi
				String text = Dialogs.askLongText(App.mainFrame, "Komentar");
				if (text == null) {
					return;
				}
				// The command carries the group, the archive flag, the title and the comment, with
				// the title and comment joined by a backtick.
				App.sendCommand("/forum novatema " + groupId + " " + (archive ? "1" : "0") + " " + title + "`" + text);
				return;
			}
			Dialogs.warning(App.mainFrame, "Morate uneti naziv teme!");
		}
	}

	/**
	 * Posts to the thread in threadId; cancelling sends nothing.
	 */
	private void postComment() {
		String text = Dialogs.askLongText(App.mainFrame, "Komentar");
		if (text == null) {
			return;
		}
		App.sendCommand("/forum novkomentar " + threadId + " " + text);
	}
	
	/**
	 * Loads the chosen image, scales it to fit 400x400, flattens any transparency onto black and
	 * encodes it as JPEG. The bytes are sent as hex inside a "{G...}" marker at the start of a new
	 * comment, with an optional caption on the next line.
	 */
	private void sendImage() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("Slike", "jpg", "jpeg", "bmp", "png", "gif"));
		chooser.setMultiSelectionEnabled(false);
		if (chooser.showOpenDialog(App.mainFrame) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			
			// Učitati sliku
			BufferedImage image = null;
			try {
				image = Browser.loadCompatibleImage(file.toURI().toURL());
			} catch (MalformedURLException e1) {
			}
			if (image == null) {
				Dialogs.warning(App.mainFrame, "Greška prilikom učitavanja slike!");
			} else {
				// Smanjiti na najviše 400x400
				float factor = 1.0f;
				if (image.getWidth() > 400) {
					factor = Math.min(factor, (400f / image.getWidth()));
				}
				if (image.getHeight() > 400) {
					factor = Math.min(factor, (400f / image.getHeight()));
				}
				// Images with alpha are redrawn even without scaling, because they are painted
				// onto an RGB buffer for JPEG output.
				if (factor < 1.0f || image.getColorModel().hasAlpha()) {
					// Smanjiti, i sliku sa providnošću nacrtati bez nje (JPG je nema)
					int nw = (int)(image.getWidth() * factor);
					int nh = (int)(image.getHeight() * factor);
					BufferedImage nimage = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_RGB);
					Graphics2D nig = nimage.createGraphics();
					try {
						nig.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
						nig.setBackground(Color.BLACK);
						nig.clearRect(0, 0, nw, nh);
						nig.drawImage(image, 0, 0, nw, nh, null);
						image = nimage;
					}
					finally {
						nig.dispose();
					}
				}
				
				// Sačuvati kao JPG
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					ImageIO.write(image, "jpg", out);
				} catch (IOException e) {
					out = null;
				}
				if (out == null) {
					Dialogs.warning(App.mainFrame, "Greška prilikom pripreme slike!");
				} else {
					// Dobiti komentar
					String comment = Dialogs.askLongText(App.mainFrame, "Komentar uz sliku");
					// A cancelled caption sends the image alone; a caption is put on its own line
					// after the marker.
					if (comment == null) {
						comment = "";
					} else {
						comment = "\n" + comment;
					}
					
					// Poslati komentar koji sadrži sliku
					App.sendCommand("/forum novkomentar " + threadId + " {G" + CommonUtils.bytesToHex(out.toByteArray()) + "}" + comment);
				}
			}
		}
	}

	/**
	 * Called by closeListener when the user closes the window; saving and notifying happen before
	 * disposal.
	 */
	protected void onWindowClosing() {
		shutdown();
	}

	/**
	 * Saves the extended state always, but size and position only in the NORMAL state, so a
	 * maximized window does not overwrite the normal bounds. It then sets closing so the following
	 * disconnect stays silent, stops all timers and sends the goodbye message.
	 */
	private void shutdown() {
		int state = getExtendedState();
		App.settings().setInt("window.state", state);
		if (state == NORMAL) {
			try {
				Dimension dim = getSize();
				// getLocationOnScreen throws when the window is not showing, so the bounds are
				// simply not saved then.
				Point pos = getLocationOnScreen();
				App.settings().setInt("window.width", dim.width);
				App.settings().setInt("window.height", dim.height);
				App.settings().setInt("window.x", pos.x);
				App.settings().setInt("window.y", pos.y);
			} catch (Exception e) {
				// Ignore
			}
		}
		App.settings().save();
		closing = true;
		stopTimers();
		AckMessage message = new AckMessage();
		App.getConnection().send(message);
	}

	/**
	 * Stops the board's timers and cancels the frame timer; a cancelled Timer rejects any further
	 * scheduling.
	 */
	public void stopTimers() {
		gameBoard.cancelAllTimers();
		gameBoard.cancelPlayTimer();
		refreshTimer.cancel();
	}

	/**
	 * Routes the window's close request to onWindowClosing.
	 */
	private WindowListener closeListener = new WindowAdapter() {
		@Override
		public void windowClosing(WindowEvent e) {
			onWindowClosing();
		}
	};

	/**
	 * Created once, when the frame is constructed, using App.mainFrame as it is at that moment.
	 * openSettings reloads its values on every use.
	 */
	private SettingsDialog settingsDialog = new SettingsDialog(App.mainFrame);

	/**
	 * The wide history window opened from the menu, or null. The history replies check it before
	 * writing.
	 */
	public GameHistoryDialog tableFrame;

	/**
	 * True when the frame, the info dialog or the board's chat window has focus.
	 */
	public boolean isAnyWindowActive() {
		if (infoDialog.isActive()) {
			return true;
		}
		if (gameBoard.chatWindow() != null) {
			if (gameBoard.chatWindow().isActive()) {
				return true;
			}
		}
		return isActive();
	}

	public static void playSound(String name) {
		playSoundFile(name, false);
	}

	/**
	 * Plays resources/sounds/<name>.wav on a daemon thread when options.soundeffects is on
	 * (default true). A missing resource plays nothing.
	 */
	public static void playSoundFile(String name, boolean useSoundSetting) {
		if (App.settings().getBoolean("options.soundeffects", true)) {
			URL resourceUrl = AppConfig.class.getClassLoader()
					.getResource("resources/sounds/" + name + ".wav");
			if (resourceUrl != null) {
				new SoundThread(resourceUrl).start();
			}
		}
	}

	/**
	 * Actions offered by the message popup and dispatched in applyMessageOperation.
	 */
	private enum MessageOperation {
		akDelete, akReply, akRead, akAllowNick, akRefuseNick
	}

	/**
	 * Asks for a recipient unless one was given, blocks non-admins from messaging ignored players,
	 * then sends "/direktnaporuka <recipient> <text>".
	 */
	public class DirectMessageAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private String recipient = null;
		public DirectMessageAction(String title, String recipient) {
			super(title);
			this.recipient = recipient;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			String receiver = recipient;
			if (receiver == null) {
				receiver = Dialogs.input(App.mainFrame, "Kome šaljete direktnu poruku?", "");
				if (receiver == null) return;
			}
			if (!App.currentUser.isAdmin && App.ignored().indexOf(receiver) != -1) {
				Dialogs.warning(App.mainFrame, "Ne možete da šaljete direktne poruke igračima koji su vam na Ignore!");
				return;
			}
			String message = Dialogs.askLongText(App.mainFrame, "Tekst poruke");
			if (message == null) return;
			App.sendCommand("/direktnaporuka " + receiver + " " + message);
		}
	}

	/**
	 * Sends "/poruka <recipient><suffix> <text>". The suffix "*" marks admin messages, and the
	 * recipient is asked for when not fixed. Without a subject the dialog title names the
	 * recipient.
	 */
	private static class SendMessageAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private String subject = null;
		private String recipient = null;
		private String suffix = "";
		public SendMessageAction(String title, String subject, String recipient, String suffix) {
			super(title);
			this.subject = subject;
			this.recipient = recipient;
			this.suffix = suffix;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			String receiver = recipient;
			if (receiver == null) {
				receiver = Dialogs.input(App.mainFrame, "Kome šaljete poruku?", "");
				if (receiver == null) return;
			}
			if (!App.currentUser.isAdmin && App.ignored().indexOf(receiver) != -1) {
				Dialogs.warning(App.mainFrame, "Ne možete da šaljete poruke igračima koji su vam na Ignore!");
				return;
			}
			String msgTitle = subject;
			if (msgTitle == null) {
				msgTitle = "Poruka za člana " + receiver;
			}
			String message = Dialogs.askLongText(App.mainFrame, msgTitle);
			if (message == null) return;
			App.sendCommand("/poruka " + receiver + suffix + " " + message);
		}
	}

	/**
	 * Reports a token payment as "/prijaviuplatu <amount> <date> <method>". Users with
	 * blockPayment only get the info message. The amount must be a positive integer, the method
	 * prompt repeats while empty, and the date prompt repeats until a date is picked.
	 */
	public static class ReportPaymentAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public ReportPaymentAction(String title) {
			super(title);
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			if (App.currentUser.blockPayment) {
				Dialogs.info(App.mainFrame, "Nakon izvršene uplate, obratite se administratoru da vam odobri iznos.");
			} else {
				String valueStr = Dialogs.input(App.mainFrame, "Koliko žetona ste uplatili?", "");
				if (valueStr == null) return;
				int value = Values.parseIntOrDefault(valueStr, 0);
				if (value <= 0) {
					Dialogs.info(App.mainFrame, "Niste uneli dobar broj.");
					return;
				}
				String m = "";
				while (m.length() == 0) {
					m = Dialogs.input(App.mainFrame, "Kako ste uplatili žetone (PTT, banka, kartica)?", "");
					if (m == null) return;
				}
				Date time = Dialogs.askDate(App.mainFrame, "Izaberite datum uplate", 
						"Kliknite na kalendarčić za izbor datuma", false);
				while (time == null) { // Uplata se ne prijavljuje bez datuma
					time = Dialogs.askDate(App.mainFrame, "Izaberite datum uplate", 
							"Kliknite na kalendarčić za izbor datuma", false);
				}
				App.sendCommand("/prijaviuplatu " + value + " " + CommonUtils.dateFormat.format(time) + " " + m);
			}
		}
	}

	/**
	 * Sends "/poklonizetone <recipient><suffix> <amount>". Zero is always rejected, and negative
	 * amounts are accepted only from admins. The menu passes "" for a normal gift, "*" for an
	 * admin gift and "#" for approving a payment.
	 */
	public static class GiftTokenAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private String recipient;
		private String suffix;
		public GiftTokenAction(String title, String recipient, String suffix) {
			super(title);
			this.recipient = recipient;
			this.suffix = suffix;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			String receiver = recipient;
			if (receiver == null) {
				receiver = Dialogs.input(App.mainFrame, "Kome želite da poklonite žetone?", "");
				if (receiver == null) return;
			}
			String valueStr = Dialogs.input(App.mainFrame, "Koliko žetona želite da poklonite?", "");
			if (valueStr == null) return;
			int value = Values.parseIntOrDefault(valueStr, 0);
			if (value == 0 || value < 0 && !App.currentUser.isAdmin) {
				Dialogs.info(App.mainFrame, "Niste uneli dobar broj.");
				return;
			}
			App.sendCommand("/poklonizetone " + receiver + suffix + " " + value);
		}
	}

	/**
	 * Placeholder action that only shows an "in progress" warning.
	 */
	public static class ComingSoonAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public ComingSoonAction(String title) {
			super(title);
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			Dialogs.warning(App.mainFrame, "Ova funkcija je trenutno u izradi!");
		}
	}

	/**
	 * Orders players with at least minGames finished games before those with fewer, then by
	 * ascending rating2K. For example, with 70 as the minimum, a player with 80 games sorts before
	 * one with 60 whatever their ratings.
	 */
	private static class RatingComparator implements Comparator<PlayerStats> {
		public static int minGames = 70;
		@Override
		public int compare(PlayerStats o1, PlayerStats o2) {
			if (o1.partijeZavrsene >= minGames && o2.partijeZavrsene < minGames) return -1;
			if (o1.partijeZavrsene < minGames && o2.partijeZavrsene >= minGames) return 1;
			double d1 = o1.rating2K - o2.rating2K;
			if (d1 < 0) return -1;
			if (d1 > 0) return 1;
			return 0;
		}
	}

	/**
	 * Plays one sound off the event thread. As a daemon thread it does not keep the program
	 * running at exit.
	 */
	private static class SoundThread extends Thread {
		private URL soundUrl;
		public SoundThread(URL url) {
			soundUrl = url;
			setDaemon(true);
		}
		@Override
		public void run() {
			SoundPlayer.play(soundUrl);
		}
	}

	/**
	 * Opens the URL in the system browser; any failure is swallowed.
	 */
	private static class OpenUrlAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private String url;
		public OpenUrlAction(String title, String url) {
			super(title);
			this.url = url;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				Browser.openInBrowser(url);
			} catch (Exception e1) {
				// Ignore
			}
		}
	}

	/**
	 * Sends the fixed command to the given chat only after the user confirms; errors are
	 * swallowed.
	 */
	private static class ConfirmCommandAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private String question;
		private String command;
		private String chatId;
		public ConfirmCommandAction(String title, String question, String chatId, String command) {
			super(title);
			this.question = question;
			this.chatId = chatId;
			this.command = command;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				if (Dialogs.confirm(App.mainFrame, question)) {
					App.sendCommand(chatId, command);
				}
			} catch (Exception e1) {
				// Ignore
			}
		}
	}

	/**
	 * Assembles a command from prompts. The checker's before() text is appended first, then each
	 * answer after a space (each checked as it comes), then after()'s text, and the result is
	 * sent. Cancelling a prompt or a null from the checker drops the command. For example,
	 * "/takmicenje e prijava" with answers "Tim" and "a b" becomes "/takmicenje e prijava Tim a
	 * b".
	 */
	private static class ParamCommandAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private String[] prompts;
		private String command;
		private String chatId;
		private ParamChecker checker;
		public ParamCommandAction(String text, String[] prompts, String chatId, String command, ParamChecker checker) {
			super(text);
			this.prompts = prompts;
			this.chatId = chatId;
			this.command = command;
			this.checker = checker;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				String com = command;
				if (checker != null) {
					String params = checker.before();
					if (params == null) return; // Prekida komandu
					if (params.length() != 0) com += params;
				}
				for (int i = 0; i < prompts.length; i++) {
					String val = Dialogs.input(App.mainFrame, prompts[i], "");
					if (val == null) {
						return;
					}
					if (checker != null) {
						String err = checker.check(i, prompts[i], val);
						if (err == null) return; // Prekida komandu
						if (err.length() != 0) {
							Dialogs.info(App.mainFrame, err);
							return;
						}
					}
					com += " " + val;
				}
				if (checker != null) {
					String params = checker.after();
					if (params == null) return; // Prekida komandu
					if (params.length() != 0) com += params;
				}
				App.sendCommand(chatId, com);
			} catch (Exception e1) {
				// Ignore
			}
		}
	}

	/**
	 * ParamCommandAction calls before() once, check() for each answer in prompt order with the
	 * prompt text as paramName, and after() once, so checkers can match answers by prompt text.
	 */
	private interface ParamChecker {
		// null prekida komandu; inače se vraća tekst koji se dodaje na komandu
		public String before();
		// null prekida komandu, "" nastavlja, a ostalo je poruka upozorenja
		public String check(int index, Object paramName, Object value);
		// null prekida komandu; inače se vraća tekst koji se dodaje na komandu
		public String after();
	}

	/**
	 * Lets the user pick a past competition from the list filled by /spisaktakmicenja. It sends
	 * the kind letter glued to the id, for example "/takmpregled E5 ekipe" for team competition 5.
	 */
	private static class ArchiveTournamentAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private boolean teamArchive;
		public ArchiveTournamentAction(String title, boolean teamArchive) {
			super(title);
			this.teamArchive = teamArchive;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			List<App.Competition> list = teamArchive ? App.teamCompetitions : App.individualCompetitions;
			String[] names = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				names[i] = list.get(i).name;
			}
			int selection = Dialogs.choose(App.mainFrame, "Arhiva takmicenja", "Izaberite takmicenje:", names);
			if (selection == -1) {
				return;
			}
			App.sendCommand("/takmpregled " + (teamArchive ? "E" : "P") + list.get(selection).id + " " + (teamArchive ? "ekipe" : "igraci"));
		}
	}

	/**
	 * Requests a member ranking by mode; the reply with the same id chooses which dialog is
	 * filled.
	 */
	private static class MembersAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private int rankingMode;
		public MembersAction(String title, int rankingMode) {
			super(title);
			this.rankingMode = rankingMode;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			IdMessage request = new IdMessage();
			request.id = rankingMode; // 1 - po rejtingu, 2 - po rejting faktoru
			App.getConnection().send(request);
		}
	}

	/**
	 * Sends a fixed command to the given chat on every activation; errors are swallowed.
	 */
	private static class CommandAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private String command;
		private String chatId;
		public CommandAction(String title, String chatId, String command) {
			super(title);
			this.chatId = chatId;
			this.command = command;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				App.sendCommand(chatId, command);
			} catch (Exception e1) {
				// Ignore
			}
		}
	}
	
}
