package app.protocol.commands;

import app.protocol.LoginMessage;
import app.protocol.TextMessage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import naga.NIOService;
import naga.NIOSocket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CommandTest {

    @BeforeAll
    static void register() {
        CommandRegistrations.registerAll();
    }

    @Test
    void commandSurvivesEncodeAndDecode() throws Exception {
        LoginMessage login = new LoginMessage();
        // A non-ASCII nick checks that characters outside ASCII survive the wire form.
        login.nick = "Žika";
        login.isRegistering = true;
        login.clientMicroVersion = "0";
        login.clientRevision = 3;

        String wire = Command.encode(login);
        // The wire form starts with the command's wire name, not its Java class name.
        assertTrue(wire.startsWith("LoginRequest{"));

        LoginMessage back = (LoginMessage) Command.decode(wire);
        assertEquals("Žika", back.nick);
        assertTrue(back.isRegistering);
        assertEquals(3, back.clientRevision);
    }

    @Test
    void changedChecksumIsRefused() throws Exception {
        String wire = Command.encode(new LoginMessage());
        char last = wire.charAt(wire.length() - 1);
        // Only the last character changes, to a different digit, so decoding must refuse it.
        String broken = wire.substring(0, wire.length() - 1) + (last == '0' ? '1' : '0');
        assertThrows(Exception.class, () -> Command.decode(broken));
    }

    // one CMD for the text message, one for every command
    static class Handlers {
        String heard;

        void CMD(Connection connection, TextMessage message) {
            heard = "text";
        }

        /**
         * Throws so the dispatch can be checked to log the failure instead of passing it on.
         */
        void CMD(Connection connection, Command command) {
            throw new IllegalStateException();
        }
    }

    @Test
    void commandGoesToItsOwnHandlerAndAFailingHandlerIsLogged() throws Exception {
        NIOService service = new NIOService();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // The socket is never used; the connection only serves dispatchCommand here.
            Connection connection = new Connection(service.openSocket("localhost", 9), "test", new Object()) {
                @Override
                protected void handleCommand(Command command) {
                }

                @Override
                public void connectionOpened(NIOSocket socket) {
                }

                @Override
                public void connectionBroken(NIOSocket socket, Exception exception) {
                }
            };
            Handlers handlers = new Handlers();
            connection.addHandler(handlers);
            // Stdout is captured only around the failing dispatch; finally restores it if anything
            // throws.
            System.setOut(new PrintStream(printed, true));
            connection.dispatchCommand(new LoginMessage());
            System.setOut(out);
            assertTrue(printed.toString().contains("Command handler failed for " + LoginMessage.class.getName() + System.lineSeparator()));
            // The logged line must carry no null text.
            assertFalse(printed.toString().contains("null"));

            connection.dispatchCommand(new TextMessage("kraj"));
            assertEquals("text", handlers.heard);
        } finally {
            System.setOut(out);
            service.close();
        }
    }
}
