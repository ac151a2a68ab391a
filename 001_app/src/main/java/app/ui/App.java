package app.ui;

import app.chat.GameList;
import app.chat.PlayerComparator;
import app.chat.PlayerFilter;
import app.chat.PlayerList;
import app.chat.PlayerListPanel;
import app.lobby.ui.ScoreTable;
import app.lobby.ui.TablePanel;
import app.log.Card;
import app.log.Game;
import app.log.User;
import app.model.list.FilterList;
import app.model.list.SortedListModel;
import app.protocol.ChatMessage;
import app.protocol.commands.CommandRegistrations;
import app.settings.SettingsStore;
import app.ui.login.LoginDialog;
import app.ui.net.Connector;
import app.ui.net.ReplySender;
import app.ui2.NameList;
import app.ui4.Browser;
import app.ui4.CardImageSet;
import app.ui4.Emoticons;
import app.ui4.FrancuskeDeck;
import app.ui4.MadjariceDeck;
import app.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The client's start and its shared state: the logged in member, the connection,
 * the member and game lists, settings and the texts that the server pushes.
 */
public class App {

	public static MainFrame mainFrame;
	public static User currentUser;

	// Texts pushed by the server (/naslov, /naslovdole, /ruznereci, /predefinisanitekstovi)
	public static String appName = AppConfig.getDisplayFullName();
	public static String titleSuffix = "";
	public static String footerText = "";
	public static String badWordsText = "";
	public static String[] badWords = new String[0];
	public static String presetText = "";
	public static String[] presetTexts = new String[0];

	// New memo message, admin message and payment (/novaporuka 1, 2, 3)
	public static boolean hasNewMessage, hasNewAdminMessage, hasNewPayment;

	// Member notes by nick
	public static Map<String, String> notes = new HashMap<>();

	public static List<Competition> teamCompetitions = new ArrayList<>();
	public static List<Competition> individualCompetitions = new ArrayList<>();
	public static List<TablePanel> tablePanels = new ArrayList<>();

	private static Connector connector = new Connector();
	private static PlayerList members = new PlayerList();
	private static GameList games = new GameList();
	private static NameList friendList = new NameList("friends");
	private static NameList ignored = new NameList("ignored");
	private static FilterList<User> filter = new FilterList<>(members, new PlayerFilter());
	private static SortedListModel<User> playerModel = new SortedListModel<>(filter, new PlayerComparator(friendList), friendList);
	private static SettingsStore settings;
	private static String settingsNick;
	private static SettingsStore globalSettings;
	private static CardImageSet cardImages;
	private static Emoticons emoticons;

	static {
		// hiding ignored members follows the ignore list
		ignored.getModel().addListDataListener(filter);
	}

	// Forum threads: group, last comment and the last comment seen
	private static Map<Integer, int[]> threads = new HashMap<>();

	/** A tournament of the archive (/spisaktakmicenja). */
	public static class Competition {
		public int id;
		public String name;
	}

	/**
	 * The client jar's entry point, which the launcher invokes.
	 */
	public static void main(String[] args) {
		// Commands are registered and icons loaded before the login dialog opens.
		Browser.initUi();
		CommandRegistrations.registerAll();
		ScoreTable.loadIcons();
		PlayerListPanel.loadRankIcons();
		LoginDialog.showLogin();
		// If the login leaves no main frame, the process exits.
		if (mainFrame == null) {
			System.exit(0);
		}
	}

	public static Connector getConnector() {
		return connector;
	}

	public static ReplySender getConnection() {
		return connector.getSender();
	}

	/** Sends a chat text, or a slash command, to the club's chat. */
	public static void sendCommand(String text) {
		sendCommand(AppConfig.lobbyChatId(), text);
	}

	/** Sends a chat text, or a slash command, to the given chat. */
	public static void sendCommand(String chatId, String text) {
		ChatMessage message = new ChatMessage();
		message.chatID = chatId;
		message.text = text;
		getConnection().send(message);
	}

	/** The settings of the logged in member. */
	public static SettingsStore settings() {
		// The store is recreated whenever the nick differs from the cached one, including a change
		// to or from null, which is the case before login.
		String nick = currentUser != null ? currentUser.nick : null;
		if (settings == null || !Objects.equals(nick, settingsNick)) {
			settings = new SettingsStore(nick);
			settingsNick = nick;
		}
		return settings;
	}

	/** The settings shared by all members on this computer. */
	public static SettingsStore getGlobalSettings() {
		if (globalSettings == null) {
			// Keyed by the application's full name instead of a nick, so all members on this
			// computer share it.
			globalSettings = new SettingsStore(AppConfig.getFullName());
		}
		return globalSettings;
	}

	/** The card images of the deck chosen in the options. */
	public static CardImageSet cardImages() {
		if (cardImages == null) {
			// Cached, so a change of options.madjarice takes effect only after refreshGame clears
			// the cache.
			cardImages = settings().getBoolean("options.madjarice", false) ? new MadjariceDeck() : new FrancuskeDeck();
		}
		return cardImages;
	}

	/** Takes the deck chosen in the options and shows it. */
	public static void refreshGame() {
		cardImages = null;
		if (mainFrame != null) {
			Browser.refresh(mainFrame);
		}
	}

	public static Emoticons getEmoticons() {
		if (emoticons == null) {
			emoticons = new Emoticons();
		}
		return emoticons;
	}

	public static PlayerList members() {
		return members;
	}

	public static User findUser(String nick) {
		return members.findByNick(nick);
	}

	/** The members that the member list shows. */
	public static FilterList<User> filter() {
		return filter;
	}

	/** The members shown, in the order of the member list. */
	public static SortedListModel<User> playerModel() {
		return playerModel;
	}

	public static GameList games() {
		return games;
	}

	public static NameList friendList() {
		return friendList;
	}

	public static NameList ignored() {
		return ignored;
	}

	/** The name of a member as the logged in member may see it. */
	public static String displayNameFor(User user) {
		return user.displayNameFor(currentUser);
	}

	/** The name of a member, by nick, as the logged in member may see it. */
	public static String playerName(String nick) {
		User user = findUser(nick);
		// An unknown nick is shown as it is.
		return user != null ? displayNameFor(user) : nick;
	}

	/** A text of the server as it is shown: the contracts named in braces, {Pik} or {Betl}, by their suit or name. */
	public static String localize(String text) {
		// Each placeholder is replaced wherever it occurs; text without these braces comes back
		// unchanged.
		return text.replace("{Pik}", Card.suitReadable(Card.SuitPik)).replace("{Karo}", Card.suitReadable(Card.SuitKaro))
				.replace("{Herc}", Card.suitReadable(Card.SuitHerc)).replace("{Tref}", Card.suitReadable(Card.SuitTref))
				.replace("{Betl}", "Betl").replace("{Sans}", "Sans");
	}

	/** The spectators of a game, for its tooltip. */
	public static String spectatorsText(Game game) {
		// Null spectators give an empty string; an empty array still gives the label.
		return game.spectators == null ? "" : "Kibiceri: " + String.join(", ", game.spectators);
	}

	/**
	 * Records the state of a forum thread: its group (0 keeps the known one),
	 * its last comment and the last comment that this member has seen.
	 */
	public static void updateThreadState(int groupId, int threadId, int lastCommentId, int seenCommentId) {
		// Each entry holds group, last comment and seen comment, starting at zero.
		int[] thread = threads.computeIfAbsent(threadId, id -> new int[3]);
		if (groupId != 0) {
			thread[0] = groupId;
		}
		// Both values only grow, so an older update cannot undo a newer one. For example, seen 12
		// followed by seen 9 keeps 12.
		thread[1] = Math.max(thread[1], lastCommentId);
		thread[2] = Math.max(thread[2], seenCommentId);
	}

	/** Whether the forum thread has comments that this member has not seen. */
	public static boolean hasUnseenComments(int threadId) {
		int[] thread = threads.get(threadId);
		// A thread that was never recorded has no unseen comments.
		return thread != null && thread[1] > thread[2];
	}

	/** Whether a thread of the forum group has comments that this member has not seen. */
	public static boolean groupHasUnseenComments(int groupId) {
		for (Map.Entry<Integer, int[]> thread : threads.entrySet()) {
			// Threads whose group is still 0 match only a request for group 0.
			if (thread.getValue()[0] == groupId && hasUnseenComments(thread.getKey())) {
				return true;
			}
		}
		return false;
	}

	/** Whether this member has not seen the comment of the forum thread. */
	public static boolean isUnseenComment(int threadId, int commentId) {
		int[] thread = threads.get(threadId);
		// Unseen means newer than the last comment seen, even if that is beyond the last recorded
		// comment.
		return thread != null && commentId > thread[2];
	}
}
