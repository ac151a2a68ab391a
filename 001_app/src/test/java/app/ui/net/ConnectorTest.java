package app.ui.net;

import java.awt.EventQueue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.protocol.ChatMessage;
import app.protocol.commands.Command;
import app.protocol.commands.CommandRegistrations;
import app.protocol.commands.Connection;
import app.ui.App;

import naga.NIOServerSocket;
import naga.NIOService;
import naga.NIOSocket;
import naga.ServerSocketObserverAdapter;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ConnectorTest {

    // A loopback server: it greets each client with a chat message and keeps what clients send
    private static class LoopbackServer extends Connection {
        final BlockingQueue<Command> received;

        LoopbackServer(NIOSocket socket, BlockingQueue<Command> received) {
            super(socket, "server", new Object());
            this.received = received;
        }

        @Override
        protected void handleCommand(Command command) {
            received.add(command);
        }

        @Override
        public void connectionOpened(NIOSocket socket) {
            ChatMessage hello = new ChatMessage();
            hello.chatID = "[Klub]";
            hello.text = "dobrodošli";
            send(hello);
        }

        @Override
        public void connectionBroken(NIOSocket socket, Exception exception) {
        }
    }

    // A handler as the client's windows have them
    public static class Handler {
        final BlockingQueue<String> heard = new ArrayBlockingQueue<>(5);

        public void CMD(ReplySender sender, ChatMessage message) {
            heard.add(message.text + (EventQueue.isDispatchThread() ? " on the Swing thread" : ""));
        }
    }

    @Test
    void commandsTravelBothWays() throws Exception {
        CommandRegistrations.registerAll();
        BlockingQueue<Command> received = new ArrayBlockingQueue<>(5);
        NIOService service = new NIOService();
        NIOServerSocket server = service.openServerSocket(0);
        server.listen(new ServerSocketObserverAdapter() {
            @Override
            public void newConnection(NIOSocket socket) {
                new LoopbackServer(socket, received);
            }
        });
        server.setConnectionAcceptor(naga.ConnectionAcceptor.ALLOW);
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
        try {
            Handler handler = new Handler();
            assertTrue(App.getConnector().connect("localhost", server.socket().getLocalPort(), handler));
            assertEquals("dobrodošli on the Swing thread", handler.heard.poll(10, TimeUnit.SECONDS));

            App.sendCommand("/ping pera");
            ChatMessage sent = (ChatMessage) received.poll(10, TimeUnit.SECONDS);
            assertEquals("[Klub]", sent.chatID);
            assertEquals("/ping pera", sent.text);
        } finally {
            App.getConnection().disconnect();
            service.close();
        }
    }
}
