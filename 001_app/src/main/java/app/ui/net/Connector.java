package app.ui.net;

import java.io.IOException;

import naga.NIOService;

/**
 * Opens the connection to the club's server and runs its network loop,
 * which also drives the connection's heartbeat.
 */
public class Connector {

    private ReplySender sender = null;

    /**
     * Connects to the given server; the handler hears the commands received.
     *
     * @return false if the connection could not be started
     */
    public synchronized boolean connect(String host, int port, Object handler) {
        // Only one connection is kept: the earlier one is disconnected before the new one replaces
        // it, and its loop runs only while it is connected.
        if (sender != null) {
            sender.disconnect();
        }
        NIOService service = null;
        try {
            service = new NIOService();
            ReplySender connection = new ReplySender(service.openSocket(host, port), "client", this);
            connection.addHandler(handler);
            sender = connection;
            // A final copy for the lambda, since service is assigned twice and so cannot be
            // captured.
            NIOService loop = service;
            Thread thread = new Thread(() -> run(loop, connection), "Network");
            // Daemon, so this thread alone does not keep the JVM running.
            thread.setDaemon(true);
            thread.start();
            return true;
        } catch (IOException e) {
            // service is still null if the NIOService constructor itself failed.
            if (service != null) service.close();
            return false;
        }
    }

    public ReplySender getSender() {
        return sender;
    }

    // Network loop: socket events, then the heartbeat, until the connection closes
    private void run(NIOService service, ReplySender connection) {
        try {
            while (connection.isConnected()) {
                // Waits at most 500 ms for socket events, so tick runs about twice a second or
                // more, even on an idle connection.
                service.selectBlocking(500);
                connection.tick();
            }
            // One last non-blocking pass once the connection is no longer connected, before the
            // service is closed.
            service.selectNonBlocking();
        } catch (IOException e) {
            connection.disconnect();
        }
        // Reached after a normal end and after an IOException alike.
        service.close();
    }
}
