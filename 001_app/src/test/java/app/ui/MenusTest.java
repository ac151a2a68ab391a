package app.ui;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;

import app.log.ForumGroup;
import app.log.ForumPost;
import app.log.ForumThread;
import app.log.Payment;
import app.log.PlayerScore;
import app.log.PlayerStats;
import app.log.PrivateMessage;
import app.log.Rivalry;
import app.log.TeamStanding;
import app.log.Transfer;
import app.protocol.ArchiveMessage;
import app.protocol.ChatMessage;
import app.protocol.CompetitionMessage;
import app.protocol.ForumMessage;
import app.protocol.GroupListMessage;
import app.protocol.GroupThreadsMessage;
import app.protocol.IdListMessage;
import app.protocol.LeagueTableMessage;
import app.protocol.PlayerListMessage;
import app.protocol.PlayerStatsMessage;
import app.protocol.ThreadMessage;
import app.protocol.TournamentListMessage;
import app.protocol.commands.Command;
import app.ui2.FriendsIgnorePanel;
import app.ui2.GameOptionsPanel;
import app.ui2.SettingsDialog;
import app.ui2.SettingsTab;
import app.ui3.TablePanel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static app.ClientFixture.*;
import static org.junit.jupiter.api.Assertions.*;

/** The main window's menus: each reply from the server fills its dialog. */
class MenusTest {

    /**
     * One time for every record, so rows differ only in what is checked.
     */
    private static final Timestamp NOW = new Timestamp(System.currentTimeMillis());

    private MainFrame frame;

    @BeforeEach
    void open() throws Exception {
        openMainWindow("pera");
        frame = App.mainFrame;
    }

    private static Object cell(TablePanel panel, int row, int column) {
        return panel.model.getValueAt(row, column);
    }

    @Test
    void forumGroupsOpenTheirTopics() throws Exception {
        ArchiveMessage forum = new ArchiveMessage();
        ForumGroup group = new ForumGroup();
        group.groupID = 7;
        group.title = "Preferans";
        group.threadsCount = 1;
        forum.groupsInfo.add(group);
        receive(forum);
        assertEquals("Preferans", cell(frame.forumGroups, 0, 0));
        EventQueue.invokeAndWait(() -> {
            frame.forumGroups.table.setRowSelectionInterval(0, 0);
            // Press, release and click with count 2, as a real double click arrives.
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
                frame.forumGroups.table.dispatchEvent(new MouseEvent(frame.forumGroups.table, id, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
        });
        assertEquals("/forum grupa 7 0", sent(ChatMessage.class).text);
        // Half a second with nothing more: a double click sends only one request.
        assertNull(sent.poll(500, TimeUnit.MILLISECONDS), "one request a double click");

        GroupThreadsMessage topics = new GroupThreadsMessage();
        topics.grupaID = 7;
        ForumThread topic = new ForumThread();
        topic.id = 3;
        topic.title = "Kontra";
        topic.autor = "ana";
        topics.threads.add(topic);
        receive(topics);
        assertEquals("Kontra", cell(frame.threadsPanel, 0, 1));
        // The row data holds the topic id, not its title.
        assertEquals(3, frame.threadsPanel.model.getRowData(0));
    }

    // a component of the given type in a wanted dialog that shows
    private static <T> T inDialog(Class<T> type, Predicate<Window> wanted) throws Exception {
        // Polls every 100 ms for up to 10 seconds, since the dialog opens from a later event.
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            for (Window window : Window.getWindows()) {
                T found = window instanceof JDialog && window.isShowing() && wanted.test(window) ? find((Container) window, type, any -> true) : null;
                if (found != null) return found;
            }
        }
        return fail("No dialog shows a " + type.getSimpleName());
    }

    @Test
    void forumImageWithTransparencyIsSent() throws Exception {
        File png = File.createTempFile("slika", ".png");
        png.deleteOnExit();
        // A 20×10 ARGB image keeps its transparency channel.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB), "png", png);
        ThreadMessage topic = new ThreadMessage();
        topic.temaID = 3;
        receive(topic);
        // invokeLater, since the click opens a dialog that would block until closed.
        EventQueue.invokeLater(find(frame.commentsPanel, JButton.class, button -> button.getText().equals("Dodaj sliku"))::doClick);
        JFileChooser chooser = inDialog(JFileChooser.class, any -> true);
        EventQueue.invokeAndWait(() -> {
            chooser.setSelectedFile(png);
            chooser.approveSelection();
        });
        JTextArea comment = inDialog(JTextArea.class, any -> true);
        // Closing the comment window sends the comment with the image.
        EventQueue.invokeAndWait(() -> SwingUtilities.getWindowAncestor(comment).dispose());
        // The image travels as upper-case hex digits inside {G...}.
        assertTrue(sent(ChatMessage.class).text.matches("/forum novkomentar 3 \\{G[0-9A-F]+\\}"));
    }

    @Test
    void moderatorGetsTheCommentLinksAndANewTopicDropsOldImages() throws Exception {
        ThreadMessage topic = new ThreadMessage();
        topic.temaID = 4;
        topic.finalization = true;
        ForumPost post = new ForumPost();
        post.id = 5;
        post.member = "ana";
        post.timestamp = NOW;
        post.text = "{G00}";
        topic.komentari.add(post);
        // Moderator without admin rights; finally restores both flags for later tests.
        App.currentUser.isAdmin = false;
        App.currentUser.isModerator = true;
        try {
            receive(topic);
        } finally {
            App.currentUser.isAdmin = true;
            App.currentUser.isModerator = false;
        }
        StyledDocument doc = (StyledDocument) frame.commentsPanel.textPane.getDocument();
        // Character 1 lies within the comment's header, where a moderator gets a link.
        Object link = doc.getCharacterElement(1).getAttributes().getAttribute(HTML.Attribute.HREF);
        assertTrue(String.valueOf(link).startsWith("forum:5:ana:"));
        assertNotNull(doc.getStyle("IMAGE_5"));

        topic.temaID = 6;
        topic.komentari.clear();
        receive(topic);
        // A new topic removes the styles of the previous topic's images.
        assertNull(doc.getStyle("IMAGE_5"));
    }

    // the settings, opened from the main window on the given tab
    private Container settings(Class<? extends SettingsTab> tab) throws Exception {
        EventQueue.invokeAndWait(() -> frame.openSettings(tab));
        for (Window window : Window.getWindows())
            if (window instanceof SettingsDialog && window.isShowing()) return window;
        return fail("The settings do not show");
    }

    private static void press(Container window, String text) throws Exception {
        // Button texts are trimmed, so padded labels still match.
        EventQueue.invokeAndWait(find(window, JButton.class, button -> button.getText().trim().equals(text))::doClick);
    }

    private void settingsOk() throws Exception {
        press(settings(GameOptionsPanel.class), "Ok");
    }

    @Test
    void friendTakenFromTheIgnoredLeavesThatListOnTheServerToo() throws Exception {
        App.ignored().replaceAll(new String[] {"zika"});
        try {
            Container window = settings(FriendsIgnorePanel.class);
            // invokeLater, since the name dialog blocks until closed.
            EventQueue.invokeLater(find(window, JButton.class, button -> button.getText().equals("Dodaj"))::doClick);
            JTextField name = inDialog(JTextField.class, dialog -> ((JDialog) dialog).getTitle().equals("Unos"));
            EventQueue.invokeAndWait(() -> {
                name.setText("zika");
                name.postActionEvent();
            });
            // Cleared after the name entry, so only what Ok sends is read.
            sent.clear();
            press(window, "Ok");
            assertEquals("/setmemberprop friends zika", sent(ChatMessage.class).text);
            // The ignored list goes out emptied, with nothing after the space.
            assertEquals("/setmemberprop ignored ", sent(ChatMessage.class).text);
        } finally {
            App.friendList().replaceAll(new String[0]);
            App.ignored().replaceAll(new String[0]);
        }
    }

    @Test
    void settingsSendOnlyWhatTheMemberChanged() throws Exception {
        App.currentUser.female = false;
        // The first Ok stores this value as the baseline.
        settingsOk();
        App.currentUser.female = true;
        try {
            sent.clear();
            settingsOk();
            // The field changed outside the dialog, not by the member, so no /promenipol may go
            // out.
            for (Command command = sent.poll(500, TimeUnit.MILLISECONDS); command != null; command = sent.poll(500, TimeUnit.MILLISECONDS))
                assertFalse(command instanceof ChatMessage && ((ChatMessage) command).text.startsWith("/promenipol"));
        } finally {
            App.currentUser.female = false;
        }

        // a stored number that does not read falls back to the caller's default
        App.settings().setString("window.width", "široko");
        assertEquals(800, App.settings().getInt("window.width", 800));
        // Removes the value so other tests read the default.
        App.settings().setString("window.width", null);
    }

    @Test
    void messagesMarkTheUnread() throws Exception {
        GroupListMessage box = new GroupListMessage();
        box.title = "Primljene poruke";
        for (int id = 1; id <= 2; id++) {
            PrivateMessage message = new PrivateMessage();
            message.id = id;
            // Status 0 on the first message marks it unread with "*".
            message.status = id - 1;
            message.salje = "ana";
            message.prima = "pera";
            message.time = NOW;
            message.text = "Zdravo{skriveno}!";
            box.list.add(message);
        }
        receive(box);
        TablePanel list = frame.messageDialog.panel;
        // One row more than the two messages.
        assertEquals(3, list.model.getRowCount());
        assertEquals(" 1*", cell(list, 0, 0));
        assertEquals(" 2", cell(list, 1, 0));
        // The "{skriveno}" markup is left out of the shown text.
        assertEquals("Zdravo!", cell(list, 0, 4));
    }

    @Test
    void tokenTransfersSayHowTheAdminGaveThem() throws Exception {
        ForumMessage tokens = new ForumMessage();
        tokens.title = "Primljeni žetoni";
        for (int valid : new int[] {2, -1}) {
            Transfer transfer = new Transfer();
            transfer.sender = "admin";
            transfer.receiver = "pera";
            transfer.value = 50;
            // valid 2 shows as Odobreno and -1 as Odbijeno.
            transfer.valid = valid;
            transfer.time = NOW;
            tokens.list.add(transfer);
        }
        receive(tokens);
        TablePanel list = frame.tokenDialog.panel;
        assertEquals(" 50", cell(list, 0, 3));
        assertEquals("Odobreno", cell(list, 0, 4));
        assertEquals("Odbijeno", cell(list, 1, 4));
    }

    @Test
    void paymentsListTheReports() throws Exception {
        PlayerListMessage payments = new PlayerListMessage();
        Payment payment = new Payment();
        payment.id = 4;
        payment.vreme = NOW;
        payment.clan = "ana";
        payment.uplata = 50;
        payment.komentar = "PTT";
        payments.list.add(payment);
        receive(payments);
        TablePanel list = frame.paymentDialog.panel;
        assertEquals(" 4", cell(list, 0, 0));
        assertEquals("ana", cell(list, 0, 2));
        assertEquals(2, list.model.getRowCount());
    }

    @Test
    void leagueTableOfAnArchivedMonth() throws Exception {
        LeagueTableMessage league = new LeagueTableMessage();
        // Year times 100 plus month: 202611 shows as 11/2026.
        league.leagueID = 202611;
        // The second row is one column short and must still show.
        league.table = new String[][] {{" ana", " 120", " 2", " 60.00", " 1"}, {" pera", " -40", " 2", " -20.00"}};
        receive(league);
        TablePanel table = frame.leagueDialog.panel;
        assertEquals(" 2", cell(table, 1, 0));
        assertEquals(" ana", cell(table, 0, 1));
        assertEquals(" 60.00", cell(table, 0, 4));
        assertTrue(((TitledBorder) table.contentPanel.getBorder()).getTitle().contains("11/2026"));

        // the search looks at every row, the last one too
        table.searchField.setText("pera");
        KeyEvent enter = new KeyEvent(table.searchField, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n');
        // The listener is called directly with a typed Enter.
        EventQueue.invokeAndWait(() -> table.searchField.getKeyListeners()[0].keyTyped(enter));
        // Row 1 is the last row, so the search reached it.
        assertEquals(1, table.table.getSelectedRow());

        // a new table drops the old selection
        league.table = new String[][] {{" ana", " 120", " 2", " 60.00", " 1"}};
        receive(league);
        // The old selection is dropped with the new table.
        assertEquals(-1, table.table.getSelectedRow());
    }

    @Test
    void tournamentTablesByTeamAndByPlayer() throws Exception {
        CompetitionMessage teams = new CompetitionMessage();
        TeamStanding team = new TeamStanding();
        team.ime = "Aduti";
        team.kapiten = "ana";
        team.clanovi = "ana, pera";
        team.bodovi = 3;
        team.redniBroj = 1;
        teams.list.add(team);
        receive(teams);
        assertEquals("Aduti", cell(frame.teamDialog.panel, 0, 1));

        TournamentListMessage players = new TournamentListMessage();
        // 'p' asks for the table by player.
        players.tournamentType = 'p';
        PlayerScore score = new PlayerScore();
        score.nick = "ana";
        score.status[0] = 2;
        score.bodoviKolo[0] = 1.5;
        // Round 0 with status 2 shows its points as " [1.50]"; round 1 with status 3 shows " ---
        // ".
        score.status[1] = 3;
        players.list.add(score);
        receive(players);
        TablePanel list = frame.playerDialog.panel;
        assertEquals("ana", cell(list, 0, 1));
        assertEquals(" [1.50]", cell(list, 0, 4));
        assertEquals(" --- ", cell(list, 0, 5));
    }

    @Test
    void rankingsByRatingFactor() throws Exception {
        IdListMessage rankings = new IdListMessage();
        rankings.id = 2;
        PlayerStats lower = new PlayerStats();
        lower.nick = "mika";
        lower.partijeZavrsene = 2;
        lower.rating2K = 1.5;
        rankings.list.add(lower);
        PlayerStats stats = new PlayerStats();
        stats.nick = "ana";
        stats.partijeZavrsene = 2;
        stats.rating = 30;
        stats.rating2K = 4.5;
        rankings.list.add(stats);
        receive(rankings);
        TablePanel list = frame.ratingDialog.panel;
        assertEquals("mika", cell(list, 0, 1));
        assertEquals("ana", cell(list, 1, 1));
        // Rating 30 over 2 finished games gives 15.00.
        assertEquals("15.00", cell(list, 1, 4));
        assertEquals("4.50", cell(list, 1, 5));
    }

    @Test
    void duelsListOnlyTheRivalsPlayed() throws Exception {
        PlayerStatsMessage duels = new PlayerStatsMessage();
        duels.nick1 = "pera";
        for (String nick : new String[] {"ana", "mika"}) {
            Rivalry rivalry = new Rivalry();
            rivalry.nick = nick;
            rivalry.better = nick.equals("ana") ? 2 : 0;
            rivalry.worse = nick.equals("ana") ? 1 : 0;
            rivalry.lastPlayed = NOW;
            duels.stats.add(rivalry);
        }
        receive(duels);
        TablePanel list = frame.duelDialog.panel;
        assertEquals("ana", cell(list, 0, 0));
        // 2 better plus 1 worse makes 3 duels with ana.
        assertEquals(" 3", cell(list, 0, 3));
        assertEquals(2, list.model.getRowCount());
    }
}
