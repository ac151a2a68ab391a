package app.ui.net;

import app.protocol.TextMessage;
import app.protocol.commands.Command;
import app.protocol.commands.Connection;

import java.awt.EventQueue;

import naga.NIOSocket;

/**
 * The client's connection to the club's server. Received commands are
 * dispatched to the CMD handlers on the Swing thread; a broken connection
 * reaches them as a TextMessage without text.
 */
public class ReplySender extends Connection {

    public ReplySender(NIOSocket socket, String name, Object lock) {
        super(socket, name, lock);
    }

    @Override
    protected void handleCommand(Command command) {
        // Commands arrive on the network thread; the handlers run on the Swing event thread.
        EventQueue.invokeLater(() -> dispatchCommand(command));
    }

    @Override
    public void connectionOpened(NIOSocket socket) {
    }

    @Override
    public void connectionBroken(NIOSocket socket, Exception exception) {
        // A TextMessage with null text is how handlers learn that the connection broke; it also
        // goes through the Swing thread.
        EventQueue.invokeLater(() -> dispatchCommand(new TextMessage(null)));
    }
}
