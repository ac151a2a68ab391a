package app;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import app.log.ScreenType;
import app.log.User;
import app.protocol.commands.Command;
import app.protocol.commands.CommandRegistrations;
import app.protocol.commands.Connection;
import app.ui.App;
import app.ui.ClientWindows.ScreenManager;

import naga.ConnectionAcceptor;
import naga.NIOServerSocket;
import naga.NIOService;
import naga.NIOSocket;
import naga.ServerSocketObserverAdapter;

import static org.junit.jupiter.api.Assertions.*;

/** The client as the program joins it, in front of a loopback server that keeps what the client sends. */
public class ClientFixture {

    /** What the client has sent to the server. */
    public static final BlockingQueue<Command> sent = new LinkedBlockingQueue<>();

    // the server's end of the client's connection
    private static volatile Connection server;

    /**
     * Stays zero until the server listens, so startServer can use it as its started flag.
     */
    private static int port;

    /** Starts the loopback server once; returns its port. */
    private static synchronized int startServer() throws Exception {
        // Synchronized with this check, so tests sharing the static state open one server only.
        if (port != 0) return port;
        // The command types are registered before the server's connection can read any.
        CommandRegistrations.registerAll();
        NIOService service = new NIOService();
        // Port 0 lets the system choose a free port, read back once listening.
        NIOServerSocket socket = service.openServerSocket(0);
        socket.setConnectionAcceptor(ConnectionAcceptor.ALLOW);
        socket.listen(new ServerSocketObserverAdapter() {
            @Override
            public void newConnection(NIOSocket client) {
                // Set on the selector thread; openMainWindow polls for it, hence volatile.
                server = new Connection(client, "server", new Object()) {
                    @Override
                    protected void handleCommand(Command command) {
                        // Only queued for sent(); the server never answers, so replies come from
                        // receive().
                        sent.add(command);
                    }

                    @Override
                    public void connectionOpened(NIOSocket socket) {
                    }

                    @Override
                    public void connectionBroken(NIOSocket socket, Exception exception) {
                    }
                };
            }
        });
        Thread loop = new Thread(() -> {
            while (service.isOpen()) {
                try {
                    // The 100 ms timeout lets the loop notice the service closing; any failure
                    // ends the thread.
                    service.selectBlocking(100);
                } catch (Exception e) {
                    return;
                }
            }
        });
        // A daemon thread, so the selector loop never keeps the JVM alive after the tests.
        loop.setDaemon(true);
        loop.start();
        port = socket.socket().getLocalPort();
        return port;
    }

    /** The main window of the given member, as the login opens it. */
    public static synchronized void openMainWindow(String nick) throws Exception {
        if (App.mainFrame == null) {
            assertTrue(App.getConnector().connect("localhost", startServer(), new Object()));
            // Waits up to 5 seconds (100 × 50 ms) for the server end to be accepted.
            for (int i = 0; i < 100 && server == null; i++) Thread.sleep(50);
            assertNotNull(server);
            User user = new User();
            user.nick = nick;
            user.connected = user.odobren = user.isAdmin = user.isSuperAdmin = true;
            user.status = ScreenType.CHAT;
            App.currentUser = user;
            EventQueue.invokeAndWait(ScreenManager::showMainWindow);
        }
        // Added on every call, also when the window was opened by an earlier test.
        App.getConnection().addHandler(App.mainFrame);
        // Drops what the login sent, so each test sees only its own commands.
        sent.clear();
    }

    /** A command from the server, dispatched as the connection dispatches it. */
    public static void receive(Command command) throws Exception {
        EventQueue.invokeAndWait(() -> App.getConnection().dispatchCommand(command));
        // Three empty rounds let work that the handler queued, and what that work queued, run
        // before any assertion.
        for (int i = 0; i < 3; i++) EventQueue.invokeAndWait(() -> {});
    }

    /** The first component of the given type below a container that is wanted. */
    public static <T> T find(Container parent, Class<T> type, Predicate<T> wanted) {
        for (Component child : parent.getComponents()) {
            // Depth first: a match in an earlier child's subtree wins over a later sibling.
            T found = type.isInstance(child) && wanted.test(type.cast(child)) ? type.cast(child) : child instanceof Container ? find((Container) child, type, wanted) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** The next command of the given type that the client sent. */
    public static <T extends Command> T sent(Class<T> type) throws Exception {
        // Skips commands of other types; fails only after 10 seconds with nothing new.
        for (Command command = sent.poll(10, TimeUnit.SECONDS); command != null; command = sent.poll(10, TimeUnit.SECONDS)) {
            if (type.isInstance(command)) return type.cast(command);
        }
        return fail("The client did not send " + type.getSimpleName());
    }
}
