/*
 * Login or registration request; nick, password hash, machine serial and OS, and the client
 * version parts default to empty strings or zero, and the micro version is held as text.
 */
package app.protocol;

import app.protocol.commands.Command;

public class LoginMessage extends Command {
  private static final long serialVersionUID = 1L;
  public boolean isRegistering;
  public String nick = "";
  public String passwordHash = "";
  public String computerSerial = "";
  public String computerOS = "";
  public int clientMajorVersion = 0;
  public int clientMinorVersion = 0;
  public String clientMicroVersion = "";
  public int clientRevision = 0;
}
