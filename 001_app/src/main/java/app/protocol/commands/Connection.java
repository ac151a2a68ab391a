package app.protocol.commands;

import app.util.CommonUtils;
import app.protocol.PingTimeMessage;
import app.protocol.TextMessage;
import app.protocol.TimeStampMessage;
import app.util2.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import naga.NIOSocket;
import naga.SocketObserver;
import naga.packetreader.RegularPacketReader;
import naga.packetwriter.RegularPacketWriter;

/**
 * Connection
 *
 * Represents a single network connection.
 *
 * Handles:
 *   - socket read/write
 *   - heartbeat timeout
 *   - ping/pong messages
 *   - command handler registration (handlers call CMD(Connection, Command))
 */
public abstract class Connection implements SocketObserver {

    /* ---------------------- Socket & identity ---------------------- */

    private NIOSocket socket = null;      // underlying naga NIO socket
    private String name = "";             // connection name
    /**
     * Only tick() synchronizes on this object; send, writeCommand, handler registration and
     * invokeHandler use the connection's own monitor.
     */
    private Object lock = null;           // lock used for synchronized callbacks
    private String ip = "0.0.0.0";        // remote IP address

    /* ---------------------- Heartbeat & pings ---------------------- */

    private long lastReceiveTime = System.nanoTime(); // last packet received
    /**
     * Both timers start at construction: the first ping goes out about 3 s later, and the 30 s
     * timeout runs even if no packet ever arrives.
     */
    private long lastPingTime    = System.nanoTime(); // last ping sent

    /**
     * All zero until the first pong, so getAveragePing returns 0 before then.
     */
    private long[] pingSamples = new long[10];        // rolling ping samples
    /**
     * -1 means no pong received yet.
     */
    private int sampleIndex = -1;                     // write index

    /**
     * Never reset; once set, writeCommand and dispatchCommand drop everything.
     */
    private boolean closing = false;                  // after TextMessage → close soon

    // ---------------------- Handler registry ----------------------

            // List of registered handlers (objects that implement CMD)
        private volatile List<Object> handlers = new ArrayList<Object>();

        // Mapping command class to HandlerMethod(handler, method) - so we call the right CMD quickly
            private Map<Class<? extends Command>, HandlerMethod> commandHandlers = new HashMap<Class<? extends Command>, HandlerMethod>();

    /* ---------------------- Constructor ---------------------- */
    public Connection(NIOSocket socket, String name, Object lock) {
        this.socket = socket;
        this.name = name;
        this.lock = lock;

        ip = socket.getIp();
        if (ip == null) {
            // Placeholder so getIdentity always has something to print.
            ip = "0.0.0.0";
        }

        // Packets are framed with a 3-byte length header: [CMD_NAME + {JSON} + random + checksum]
        socket.setMaxQueueSize(16*1024*1024);
        // The 3-byte header limits a packet to 16,777,215 bytes. Command.MAX_LENGTH is 4,194,304
        // chars at no more than 3 UTF-8 bytes each, 12,582,912 bytes, so every encodable command
        // fits. The peer must frame with the same header size and flag.
        socket.setPacketReader(new RegularPacketReader(3, true));
        socket.setPacketWriter(new RegularPacketWriter(3, true));

        // Subscribe to raw socket events (callback packetSent/packetReceived on socket thread)
        socket.listen(this);
    }

    /* ---------------------- Name & IP ---------------------- */

    public void setName(String name) { this.name = name; }

    public String getName() { return name; }

    public String getIp() { return ip; }

    // Formatted as name@ip
    public String getIdentity() { return getName() + "@" + getIp(); }

    /* ---------------------- Heartbeat / Ping ---------------------- */

    private void heartbeat() {
        // Only differences of nanoTime values are compared, never absolute values.
        long now = System.nanoTime();

        // If more then 30s passed since last packet disconnect
        if (now - lastReceiveTime > HEARTBEAT_TIMEOUT) {
            // Execution continues; the ping below is then dropped by writeCommand because the
            // socket is gone.
            disconnect();
        }

        // If 3 secs passed send PING
        if (now - lastPingTime > HEARTBEAT_FREQ) {
            // Carries this side's send time; the peer echoes it back unchanged in a pong.
            PingTimeMessage ping = new PingTimeMessage();
            ping.pingTime = now;
            writeCommand(ping);
            lastPingTime = now;
        }
    }

    private final static long NANOS_PER_MILLI = 1000 * 1000;
    /**
     * NANOS_PER_MILLI is a long, so these products are computed in long: 30 s = 30,000,000,000 ns,
     * beyond int range.
     */
    private final static long HEARTBEAT_TIMEOUT = 30 * 1000 * NANOS_PER_MILLI;
    private final static long HEARTBEAT_FREQ = 3 * 1000 * NANOS_PER_MILLI;


    // When PING arrives respond with PONG using the same nanosecond value (<- so we can compute latency)
    private void respondToPing(PingTimeMessage ping) {

        // The value comes from the peer's nanoTime and only means something there, so it is
        // returned untouched.
        TimeStampMessage pong = new TimeStampMessage();
        pong.pingTime = ping.pingTime;

        writeCommand(pong);
    }

    // When PONG arrives calculate delta = nowNanos - value and store it in a 10 element ring buffer (sample)
    // The first sample fills the whole buffer
    private void recordPong(TimeStampMessage pong) {
        // Round trip in ns, measured on this side's own clock.
        long sample = System.nanoTime() - pong.pingTime;
        // Filling every slot on the first pong keeps the average from being diluted by zeros: a
        // first 40 ms sample averages 40, not 4.
        if (sampleIndex < 0) {
            for (int i = 0; i < pingSamples.length; i++) {
                pingSamples[i] = sample;
            }
        } else {
            pingSamples[sampleIndex] = sample;
        }

        // After the first pong the index moves from -1 to 0, so the next sample overwrites slot 0.
        sampleIndex = (sampleIndex + 1) % pingSamples.length;
    }

    /**
     * Returns rolling average ping in milliseconds.
     */
    public int getAveragePing() {
        long total = 0;

        for (int i = 0; i < pingSamples.length; i++) {
            total += pingSamples[i];
        }

        // Integer division truncates: samples summing to 455 ms give 45.
        total /= NANOS_PER_MILLI;
        total /= pingSamples.length;

        return (int)total;
    }

    /* ---------------------- Callbacks from socket ---------------------- */

    @Override
    public void packetSent(NIOSocket socket, Object tag) {
        // no-op
    }

    /**
     * Called when DATA arrives.
     * bytes[] contains the raw Command string.
     */

        // Called when a full framed packet is recived
        // Packet format: "CMD_NAME" + "{...}" + "<8hex random>" + "<8hex checksum>"
        @Override
        public void packetReceived(NIOSocket socket, byte[] bytes) {
            String raw = null; // raw command string for Logger
            try {
                // Decode bytes into string
                raw = new String(bytes, CommonUtils.utf8);

                // Decode, check and recreate Command
                // in: CMD_NAME + "{...}" + 8hex random + 8hex checksum
                // out: Command object
                Command cmd = Command.decode(raw);

                if (cmd == null) {
                    throw new Exception("Unable to deserialize command: " + Command.abbreviate(raw));
                }

                // system messages (PING, PONG, ...)
                if (cmd instanceof PingTimeMessage) {
                    // Pings and pongs are handled here and never passed to handleCommand or any
                    // CMD handler.
                    respondToPing((PingTimeMessage)cmd);
                } else if(cmd instanceof TimeStampMessage) {
                    recordPong((TimeStampMessage)cmd);
                } else {
                    handleCommand(cmd); // Hand the Command off to the subclass
                }

                // Only packets that decode and are handled without an exception refresh the
                // timeout.
                lastReceiveTime = System.nanoTime(); // Updates recive time

            } catch (Exception x) {
                if ( raw == null ) {
                    Logger.error("Invalid packet received in connection [" + getIdentity() + "]", null);
                } else {
                    Logger.error("Invalid command received in connection [" + getIdentity() + "]: " + Command.abbreviate(raw), x);
                }
                // Any bad packet drops the whole connection.
                disconnect();
            }
        }

    /**
     * Called periodically to check the heartbeat.
     */
    public void tick() {
        synchronized (lock) {
            heartbeat();
        }
    }

    /* ---------------------- Command handling ---------------------- */

        // Tell the handler to process a decoded Command
        protected abstract void handleCommand(Command command);

    /**
     * Send a Command to this connection.
     */
    public synchronized void send(Command command) {
        writeCommand(command);
        // Runs the heartbeat on every send as well, so timeouts and pings are also checked between
        // ticks.
        heartbeat();  // recalculate timeout
    }

    private synchronized void writeCommand(Command command) {

        // Null commands, and anything after disconnect or closing, are dropped silently.
        if (command == null) return;

        if (isDisconnected()) return;

        if (closing) return;

        try {
            String encoded = Command.encode(command);

            if (encoded == null) {
                throw new NullPointerException();
            }

            byte[] bytes = encoded.getBytes(CommonUtils.utf8);

            socket.write(bytes);

        } catch (Exception x) {
            Logger.error("EXCEPTION while sending command in connection [" + getIdentity() + "]", x);
            // An encode failure, such as a command over MAX_LENGTH, also drops the connection.
            disconnect();
        }

        // sending TextMessage means this is final message before close
        if (command instanceof TextMessage) {
            // Set even if the write failed, so nothing is sent after a TextMessage. The socket
            // itself stays open.
            setClosing();
        }
    }

    /* ---------------------- Disconnect / state ---------------------- */

    public boolean isConnected() {
        return (socket != null) && socket.isOpen();
    }

    public boolean isDisconnected() {
        return !isConnected();
    }

    /**
     * Abrupt disconnect (kills socket immediately)
     */
    public void disconnect() {
        if (socket != null) {
            // Clearing the field makes repeated calls harmless and makes isConnected return false.
            socket.close();
            socket = null;
        }
    }

    /**
     * Graceful: close after writes flush
     */
    public void disconnectAfterWrite() {
        if (socket != null) {
            // Unlike disconnect, packets already queued are still flushed before the socket
            // closes.
            socket.closeAfterWrite();
            socket = null;
        }
    }

    /* ---------------------- Closing flag ---------------------- */

    public boolean isClosing() { return closing; }

    /**
     * Mark connection as closing (TextMessages set this automatically).
     */
    public void setClosing() { closing = true; }

    /* =======================================================================================
     *                      Dispatch
     * ======================================================================================= */

    /**
     * Dispatches a full Command object.
     *
     * Steps:
     *  - run CMD(Connection, Command) via reflection
     */

        // main entry point for every command you are about to handle.
        public void dispatchCommand(Command command) {

            // Stop processing inputs immediately when closing
            if (closing) return;

            try {
                // Exceptions thrown inside a handler are logged in invokeHandler and do not reach
                // this catch.
                invokeHandler(command); // CMD(Connection, Command) run by delegation -> invokeHandler()
            }
            catch (Exception x) {
                Logger.error("EXCEPTION in command dispatch", x);
            }

            // TextMessage triggers closing after this
            if (command instanceof TextMessage) {
                // Set after the handler ran, so the TextMessage itself is still delivered.
                setClosing();
            }
        }

    /* =======================================================================================
     *                      Handler registration
     * ======================================================================================= */

        // Registers/unregisters any object with a CMD(Connection, Command)
        //      - rebuildHandlerMap() fetches all command classes and fills commandHandlers with HandlerMethod(h, m)
        //          - for each registered Command class finds the 'CMD(Connection, SomeCommand)' method implemented by 'h'
        //      - with that dispatchCommand can do a fast exact map lookup (no instanceof scanning)
        //      - Report duplicates with Logger

        /**
         * Register a handler object (contains CMD(Connection, Command) methods).
         */
    public synchronized void addHandler(Object handler) {
        if (handler != null) {

            // The map is rebuilt even when the handler was already present.
            if (handlers.contains(handler) == false) {
                handlers.add(handler);
            }

            // Storing found Command <-> (handler obj, proper 'CMD' method )
            rebuildHandlerMap();
        }
    }

    public synchronized void removeHandler(Object handler) {
        if (handler != null) {
            handlers.remove(handler);

            // Storing found Command <-> (handler obj, proper 'CMD' method )
            rebuildHandlerMap();
        }
    }

    /**
     * Build command to (handler, method) mapping using CommandRegistry.
     */

        // Command -> HandlerMethod caches
            private void rebuildHandlerMap() {

            // Registry classes are read at rebuild time, so a handler added before
            // CommandRegistrations.registerAll maps nothing until the next add or remove.
            commandHandlers.clear(); // resets first, map is rebuild from scratch

            Collection<Class<? extends Command>> commandClasses = CommandRegistry.getAllClasses(); // gets all Command classes.

            // iterates over every registered handler
            for (Object handler : handlers) {
                // iterates over those handlers DECLARED methods (private - public)
                for (Method method : handler.getClass().getDeclaredMethods()) {
                    // filters by name & exactly 2 params
                    if (!method.getName().equals("CMD") || method.getParameterCount() != 2) {
                        // getDeclaredMethods excludes inherited methods, so a CMD method declared
                        // in a superclass of the handler is never found.
                        continue;
                    }

                    Class[] params = method.getParameterTypes();

                    // ensures first param accepts this connection
                    if (!params[0].isInstance(this)) {
                        // The first parameter type must accept this connection's runtime class,
                        // e.g. Connection or the subclass itself.
                        continue;
                    }

                    // iterates over all registry command classes
                    for (Class<? extends Command> commandClass : commandClasses) {
                        // the 2nd param of CMD(..) must accept the command class
                        if (params[1].isAssignableFrom(commandClass)) {
                            method.setAccessible(true); // enable calling (for private)

                            HandlerMethod previous = commandHandlers.get(commandClass);
                            Class<?> previousType = previous == null ? null : previous.method.getParameterTypes()[1];
                            // Per command class, a stored handler with a more specific parameter
                            // type is kept, and a more specific new one replaces it. Example:
                            // CMD(Connection, Command) and CMD(Connection, ChatMessage) leave
                            // ChatMessage with the second, in either order.
                            if (previousType != null && previousType != params[1] && params[1].isAssignableFrom(previousType)) continue; // the more specific handler stays
                            if (previousType == params[1]) {
                                // Same parameter type: logged, and the later handler in list order
                                // replaces the earlier one.
                                Logger.error("Duplicate command handler for class " + commandClass.getName(), null);
                            }

                            commandHandlers.put(commandClass, new HandlerMethod(handler, method));
                        }
                    } // for loop
                } // inner for loop
            } // outer for loop
        }

    /**
     * Invoke CMD(Connection, Command) on handler.
     *
     *      Looks up via commandHandlers the right HandlerMethod(target, method)
     *      method.invoke(target, connection, command)
     */
        private synchronized void invokeHandler(Command command) {
            // looks up the HandlerMethod
            HandlerMethod handler = commandHandlers.get(command.getClass());
            // Commands with no mapped handler are ignored without a log entry.
            if (handler != null) {
                try {
                    // (target.method)-> CMD(Connection, Command) => CMD(this, command)
                    handler.method.invoke(handler.target, this, command);

                } catch (Exception ex) {
                    // Unwraps InvocationTargetException so the log shows the handler's own
                    // exception.
                    Logger.error("Command handler failed for " + command.getClass().getName(), ex instanceof InvocationTargetException ? ex.getCause() : ex);
                }
            }
        }

    /* =======================================================================================
     *                      one HandlerMethod per Command class
     * ======================================================================================= */

        private static class HandlerMethod {

        public final Object target; // handler instance
        public final Method method; // method signature CMD(Connection, Command)

        public HandlerMethod(Object target, Method method) {
            this.target = target;
            this.method = method;
        }
    }
}
