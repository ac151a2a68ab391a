package app.ui.net;

import java.awt.EventQueue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.ClientFixture;
import app.protocol.ChatMessage;
import app.ui.App;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ConnectorTest {

    // A handler as the client's windows have them
    public static class Handler {
        final BlockingQueue<String> heard = new ArrayBlockingQueue<>(5);

        public void CMD(ReplySender sender, ChatMessage message) {
            heard.add(message.text + (EventQueue.isDispatchThread() ? " on the Swing thread" : ""));
        }
    }

    @Test
    void commandsTravelBothWays() throws Exception {
        Handler handler = new Handler();
        ClientFixture.connect(handler);
        ChatMessage hello = new ChatMessage();
        hello.text = "dobrodošli";
        ClientFixture.server.send(hello);
        assertEquals("dobrodošli on the Swing thread", handler.heard.poll(10, TimeUnit.SECONDS));

        App.sendCommand("/ping pera");
        ChatMessage sent = ClientFixture.sent(ChatMessage.class);
        assertEquals("[Klub]", sent.chatID);
        assertEquals("/ping pera", sent.text);
        App.getConnection().removeHandler(handler);
    }
}
