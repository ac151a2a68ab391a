package app.protocol.commands;

import app.protocol.LoginMessage;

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
        login.nick = "Žika";
        login.isRegistering = true;
        login.clientMicroVersion = "0";
        login.clientRevision = 3;

        String wire = Command.encode(login);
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
        String broken = wire.substring(0, wire.length() - 1) + (last == '0' ? '1' : '0');
        assertThrows(Exception.class, () -> Command.decode(broken));
    }
}
