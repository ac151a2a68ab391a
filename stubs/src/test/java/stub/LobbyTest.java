package stub;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.ListModel;

import app.log.User;
import app.protocol.EmptyReplyMessage;
import app.protocol.InvisibleMessage;
import app.protocol.LoginMessage;
import app.protocol.MemberEntry;
import app.protocol.commands.Command;
import app.protocol.commands.Connection;
import app.ui.App;
import app.ui.login.LoginDialog;
import app.util.AppConfig;

import naga.NIOService;
import naga.NIOSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.*;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LobbyTest {

    static Club club;

    @BeforeAll
    static void startStandIn() throws Exception {
        club = ClubServer.startGame(AppConfig.getServerPort());
        Thread loop = new Thread(() -> {
            try {
                ClubServer.run(club);
            } catch (Exception e) {
            }
        });
        loop.setDaemon(true);
        loop.start();
    }

    @AfterAll
    static void stopStandIn() {
        club.service.close();
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        EventQueue.invokeAndWait(() -> {});
        assertTrue(condition.getAsBoolean());
    }

    static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && c.isVisible()) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(all((Container) c, type));
        }
        return found;
    }

    static void logIn(LoginDialog dialog, String nick, String password) throws Exception {
        EventQueue.invokeAndWait(() -> {
            // the nick is typed, then the focus leaves it for the password
            JTextField nickField = all(dialog, JTextField.class).stream().filter(f -> !(f instanceof JPasswordField)).findFirst().get();
            nickField.setText(nick);
            nickField.dispatchEvent(new FocusEvent(nickField, FocusEvent.FOCUS_LOST));
            all(dialog, JPasswordField.class).get(0).setText(password);
            all(dialog, AbstractButton.class).stream().filter(b -> "Ulaz".equals(b.getText())).findFirst().get().doClick();
        });
    }

    static boolean shows(Container root, String text) {
        return all(root, JLabel.class).stream().anyMatch(l -> text.equals(l.getText()));
    }

    @Test
    @Order(1)
    void loginShowsTheReasonOrOpensTheMainWindow() throws Exception {
        Thread login = new Thread(LoginDialog::showLogin);
        login.start();
        List<LoginDialog> dialogs = new ArrayList<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) if (w instanceof LoginDialog && w.isVisible()) dialogs.add((LoginDialog) w);
            return !dialogs.isEmpty();
        });
        LoginDialog dialog = dialogs.get(0);

        logIn(dialog, "admin", "pogresna");
        waitFor(() -> shows(dialog, "Pogrešno ime ili šifra!"));
        assertNull(App.mainFrame);

        logIn(dialog, "admin", "adut2026");
        login.join(10000);
        assertTrue(App.mainFrame.isVisible());
        assertEquals("admin", App.currentUser.nick);
    }

    static boolean listed(String nick) {
        ListModel<User> model = App.mainFrame.controlPanel.playerList.getModel();
        for (int i = 0; i < model.getSize(); i++) if (model.getElementAt(i).nick.equals(nick)) return true;
        return false;
    }

    @Test
    @Order(2)
    void memberListFollowsMembersComingAndLeaving() throws Exception {
        NIOService service = new NIOService();
        Connection ana = new Connection(service.openSocket("localhost", AppConfig.getServerPort()), "ana", new Object()) {
            @Override
            protected void handleCommand(Command command) {
                if (command instanceof EmptyReplyMessage) {
                    LoginMessage login = new LoginMessage();
                    login.nick = "ana";
                    login.passwordHash = User.sha256Hex("anina");
                    login.isRegistering = true;
                    send(login);
                }
                if (command instanceof MemberEntry) send(new InvisibleMessage());
            }

            @Override
            public void connectionOpened(NIOSocket socket) {
            }

            @Override
            public void connectionBroken(NIOSocket socket, Exception exception) {
            }
        };
        Thread loop = new Thread(() -> {
            while (service.isOpen()) {
                try {
                    service.selectBlocking(100);
                } catch (Exception e) {
                    return;
                }
            }
        });
        loop.setDaemon(true);
        loop.start();

        waitFor(() -> listed("ana"));
        ana.disconnect();
        waitFor(() -> !listed("ana"));
        service.close();
    }
}
