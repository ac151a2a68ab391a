package stub;

import app.protocol.commands.Command;
import app.protocol.commands.Connection;

import naga.NIOSocket;

/** A client's connection to the stand-in; its commands go to the club's CMD handlers. */
class ClientConnection extends Connection {
    private final Club club;
    Member member;

    ClientConnection(NIOSocket socket, Club club) {
        super(socket, "client", club);
        this.club = club;
        addHandler(club);
        addHandler(club.tables);
        addHandler(club.competitions);
    }

    @Override
    protected void handleCommand(Command command) {
        dispatchCommand(command);
    }

    @Override
    public void connectionOpened(NIOSocket socket) {
        club.connected(this);
    }

    @Override
    public void connectionBroken(NIOSocket socket, Exception exception) {
        club.left(this);
    }
}
