package app.ui.login;

import app.ui.App;
import app.ui.ClientWindows.ScreenManager;
import app.ui4.AnchorConstraints;
import app.ui4.ActionFactory;
import app.ui4.BaseDialog;
import app.ui4.Browser;
import app.ui4.ComponentFactory;
import app.ui4.ConstraintLayout;
import app.ui4.Dialogs;
import app.ui4.Palette;
import app.ui4.ThemeColor;
import app.ui.net.ReplySender;
import app.protocol.EmptyReplyMessage;
import app.protocol.InvisibleMessage;
import app.protocol.LoginMessage;
import app.protocol.MemberEntry;
import app.protocol.TextMessage;
import app.random.RandomSource;
import app.log.User;
import app.settings.SettingsStore;
import app.ui.system.SystemInfo;
import app.util.AppConfig;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * This is the login dialog.
 */
public class LoginDialog extends BaseDialog {
  private static final long serialVersionUID = 1L;

  /**
   * The title
   */
  private JLabel titleLabel = ComponentFactory.createLabel("Dobrodošli u Alnovo klub Adut!");

  /**
   * The logo label
   */
  private JLabel logoLabel = ComponentFactory.createLabel("");

  /**
   * The login header
   */
  private JLabel loginHeaderLabel = ComponentFactory.createLabel("Ulazak u klub za registrovane članove");

  /**
   * The nick label
   */
  private JLabel nickLabel = ComponentFactory.createLabel("Nadimak: ");

  /**
   * The nick field
   */
  private JTextField nickField = ComponentFactory.createTextField();

  /**
   * The password label
   */
  private JLabel passwordLabel = ComponentFactory.createLabel("Šifra: ");

  /**
   * The password field
   */
  private JPasswordField passwordField = ComponentFactory.createPasswordField();

  /**
   * Should we remember the password
   */
  private JCheckBox rememberPasswordCheck = ComponentFactory.createCheckBox("Zapamti šifru");

  /**
   * Should we enter as invisible
   */
  private JCheckBox invisibleCheck = ComponentFactory.createCheckBox("Nevidljiv");

  /**
   * The login action
   */
  private Action loginAction = ActionFactory.action("Ulaz", this::onLogin);

  /**
   * The login button
   */
  private JButton loginButton = ComponentFactory.createButton(loginAction);

  /**
   * The register hint label
   */
  private JLabel registerHintLabel = ComponentFactory.createLabel("Ukoliko prvi put dolazite u klub, potrebno je da se registrujete");

  /**
   * The register action
   */
  private Action registerAction = ActionFactory.action("REGISTRACIJA", this::showRegisterMode);

  /**
   * The register button
   */
  private JButton registerButton = ComponentFactory.createButton(registerAction);

  /**
   * The registration header
   */
  private JLabel registerHeaderLabel = ComponentFactory.createLabel("Registracija novog člana kluba");

  /**
   * The nick label
   */
  private JLabel regNickLabel = ComponentFactory.createLabel("Nadimak: ");

  /**
   * The nick field
   */
  private JTextField regNickField = ComponentFactory.createTextField();

  /**
   * The password label
   */
  private JLabel regPasswordLabel = ComponentFactory.createLabel("Šifra: ");

  /**
   * The password field
   */
  private JPasswordField regPasswordField = ComponentFactory.createPasswordField();

  /**
   * The confirm password label
   */
  private JLabel confirmPasswordLabel = ComponentFactory.createLabel("Potvrda šifre: ");

  /**
   * The confirm password field
   */
  private JPasswordField confirmPasswordField = ComponentFactory.createPasswordField();

  /**
   * Should we remember the password
   */
  private JCheckBox rememberRegCheck = ComponentFactory.createCheckBox("Zapamti šifru");

  /**
   * Should we enter as invisible
   */
  private JCheckBox invisibleRegCheck = ComponentFactory.createCheckBox("Nevidljiv");

  /**
   * The registration action
   */
  private Action submitAction = ActionFactory.action("Registracija", this::onRegister);

  /**
   * The submit button
   */
  private JButton submitButton = ComponentFactory.createButton(submitAction);

  /**
   * The help label
   */
  private JLabel helpLabel = ComponentFactory
      .createLabel("<html><center>Ukoliko imate problema sa ulaskom u klub,</center><center>kontaktirajte administratora na email support@club.example</center></html>");

  /**
   * The back action
   */
  private Action backAction = ActionFactory.action("Nazad", this::resetToLogin);

  /**
   * The back button
   */
  private JButton backButton = ComponentFactory.createButton(backAction);

  /**
   * The status label
   */
  private JLabel statusLabel = ComponentFactory.createLabel("");

  /**
   * Is this dialog set up to ask registration questions
   */
  private boolean registering = false;

  /**
   * The last nick
   */
  private String lastNick = "";

  /**
   * This is the nick
   */
  private String nick = "";

  /**
   * This is the password
   */
  private String password = "";

  /**
   * This is the password confirmation
   */
  private String confirmPassword = "";

  /**
   * Should we remember the password
   */
  private boolean rememberPassword = false;

  /**
   * Should we enter as invisible
   */
  private boolean invisible = false;

  /**
   * The connection timeout timer
   */
  private Timer connectionTimer = null;

  /**
   * This is the nick field focus listener
   */
  private FocusListener nickFocusListener = ActionFactory.createFocusListener(e -> {
    // Leaving the nick field loads that nick's saved password and invisible choice.
    if (e.getID() == FocusEvent.FOCUS_LOST) {
      loadUserPrefs(true, true);
    }
  });

  /**
   * This is the scrambling key
   */
  private final static int scrambleKey = 0xA76D;

  /**
   * This will show the login dialog, and if all goes well start the user session
   */
  public static void showLogin() {
    LoginDialog dialog = new LoginDialog(AppConfig.getFullTitle());
    dialog.loadLastUser();
    dialog.requestFocus();
    dialog.setVisible(true);

    // These steps run once setVisible returns. Replies are moved from this dialog to the main
    // frame. If no main frame exists, no handler is added and the invisible flag isn't sent.
    ReplySender replySender = App.getConnection();
    if (replySender != null) {
      replySender.removeHandler(dialog);
      if (App.mainFrame != null) {
        replySender.addHandler(App.mainFrame);
        InvisibleMessage invisibleMessage = new InvisibleMessage();
        invisibleMessage.invisible = dialog.invisible;
        replySender.send(invisibleMessage);
      }
    }
    // java.util.Timer uses a non-daemon thread. Cancelling it here keeps a pending timeout from
    // outliving the dialog.
    dialog.cancelConnectionTimeout();
    dialog.dispose();
  }

  /**
   * This is the dialog constructor
   * 
   * @param title The title
   */
  public LoginDialog(String title) {
    super((Frame) null, title, true, true);
    setIconImage(Browser.appIcon());
    layoutComponents();
    // Closing the window only hides it. That lets showLogin continue, clean up and dispose.
    setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    setResizable(false);
    setPreferredSize(new Dimension(600, 450));
    pack();
    setLocationRelativeTo(null);
  }
  
  /**
   * Returns the top offset for the given row
   * @param row The row
   * @return The top offset
   */
  private int rowTop(int row) {
    // Rows are 28 px tall and start at y = 50, with 2 px inset at the top and bottom. For example,
    // row 2 spans 108 to 132.
    return 50 + (28 * row) + 2;
  }
  
  /**
   * Returns the bottom offset for the given row
   * @param row The row
   * @return The bottom offset
   */
  private int rowBottom(int row) {
    return 50 + (28 * (row + 1)) - 2;
  }

  /**
   * This will layout the component
   */
  private void layoutComponents() {
    getContentPane().setBackground(Palette.color(1));
    
    setLayout(new ConstraintLayout());

    titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 20));
    titleLabel.setForeground(Palette.getThemeColor(ThemeColor.WHITE));
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    add(titleLabel, new AnchorConstraints(0, 0, 1, 0, 0, 30, 0, 55));

    logoLabel.setIcon(new ImageIcon(Browser.getLogo128Image().getScaledInstance(64, 64, Image.SCALE_SMOOTH)));
    add(logoLabel, new AnchorConstraints(1, -74, 1, -10, 0, 10, 0, 74));

    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.setBackground(Palette.getThemeColor(ThemeColor.DARK_BLUE));
    add(panel, new AnchorConstraints(0, 0, 1, 0, 0, 0, 0, 85));

    loginHeaderLabel.setHorizontalAlignment(SwingConstants.CENTER);
    add(loginHeaderLabel, new AnchorConstraints(0, 0, 1, 0, 0, rowTop(2), 0, rowBottom(2)));

    nickLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    add(nickLabel, new AnchorConstraints(0.5, -250, 0.5, -100, 0, rowTop(3), 0, rowBottom(3)));

    nickField.addFocusListener(nickFocusListener);
    add(nickField, new AnchorConstraints(0.5, -100, 0.5, 100, 0, rowTop(3), 0, rowBottom(3)));

    passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    add(passwordLabel, new AnchorConstraints(0.5, -250, 0.5, -100, 0, rowTop(4), 0, rowBottom(4)));

    passwordField.setEchoChar('*');
    add(passwordField, new AnchorConstraints(0.5, -100, 0.5, 100, 0, rowTop(4), 0, rowBottom(4)));

    rememberPasswordCheck.setToolTipText("Vaša šifra će biti zapamćena, nećete morati ponovo da je unosite");
    rememberPasswordCheck.setBackground(Palette.color(1));
    add(rememberPasswordCheck, new AnchorConstraints(0.5, -100, 0.5, 20, 0, rowTop(5), 0, rowBottom(5)));

    invisibleCheck.setHorizontalAlignment(SwingConstants.RIGHT);
    invisibleCheck.setToolTipText("Ulazak u klub kao nevidljiv");
    invisibleCheck.setBackground(Palette.color(1));
    add(invisibleCheck, new AnchorConstraints(0.5, 20, 0.5, 100, 0, rowTop(5), 0, rowBottom(5)));

    loginButton.setToolTipText("Ulaz za registrovane članove");
    add(loginButton, new AnchorConstraints(0.5, -100, 0.5, 100, 0, rowTop(6), 0, rowBottom(6)));

    registerHintLabel.setHorizontalAlignment(SwingConstants.CENTER);
    add(registerHintLabel, new AnchorConstraints(0, 0, 1, 0, 0, rowTop(10), 0, rowBottom(10)));

    registerButton.setForeground(new java.awt.Color(250, 0, 0));
    registerButton.setToolTipText("Ulaz za NOVE članove");
    registerButton.setFocusable(false);
    add(registerButton, new AnchorConstraints(0.5, -100, 0.5, 100, 0, rowTop(11), 0, rowBottom(11)));

    registerHeaderLabel.setHorizontalAlignment(SwingConstants.CENTER);
    // The registration controls share rows 2 to 11 with the login controls. setRegistering shows
    // only one set at a time.
    add(registerHeaderLabel, new AnchorConstraints(0, 0, 1, 0, 0, rowTop(2), 0, rowBottom(2)));

    regNickLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    add(regNickLabel, new AnchorConstraints(0.5, -250, 0.5, -100, 0, rowTop(3), 0, rowBottom(3)));

    regNickField.addFocusListener(nickFocusListener);
    add(regNickField, new AnchorConstraints(0.5, -100, 0.5, 100, 0, rowTop(3), 0, rowBottom(3)));

    regPasswordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    add(regPasswordLabel, new AnchorConstraints(0.5, -250, 0.5, -100, 0, rowTop(4), 0, rowBottom(4)));

    regPasswordField.setEchoChar('*');
    add(regPasswordField, new AnchorConstraints(0.5, -100, 0.5, 100, 0, rowTop(4), 0, rowBottom(4)));

    confirmPasswordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    add(confirmPasswordLabel, new AnchorConstraints(0.5, -250, 0.5, -100, 0, rowTop(5), 0, rowBottom(5)));

    confirmPasswordField.setEchoChar('*');
    add(confirmPasswordField, new AnchorConstraints(0.5, -100, 0.5, 100, 0, rowTop(5), 0, rowBottom(5)));

    rememberRegCheck.setToolTipText("Vaša šifra će biti zapamćena, nećete morati ponovo da je unosite");
    rememberRegCheck.setBackground(Palette.color(1));
    add(rememberRegCheck, new AnchorConstraints(0.5, -100, 0.5, 20, 0, rowTop(6), 0, rowBottom(6)));

    invisibleRegCheck.setHorizontalAlignment(SwingConstants.RIGHT);
    invisibleRegCheck.setToolTipText("Ulazak u klub kao nevidljiv");
    invisibleRegCheck.setBackground(Palette.color(1));
    add(invisibleRegCheck, new AnchorConstraints(0.5, 20, 0.5, 100, 0, rowTop(6), 0, rowBottom(6)));

    submitButton.setToolTipText("Registracija novog člana");
    add(submitButton, new AnchorConstraints(0.5, -100, 0.5, 100, 0, rowTop(7), 0, rowBottom(7)));

    helpLabel.setHorizontalAlignment(SwingConstants.CENTER);
    // Starts 12 px above row 10 to fit the two-line HTML text.
    add(helpLabel, new AnchorConstraints(0, 0, 1, 0, 0, rowTop(10) - 12, 0, rowBottom(10)));

    backButton.setToolTipText("Porvratak na ulaz");
    backButton.setFocusable(false);
    add(backButton, new AnchorConstraints(0.5, -100, 0.5, 100, 0, rowTop(11), 0, rowBottom(11)));

    statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
    statusLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
    statusLabel.setBackground(Palette.color(1));
    add(statusLabel, new AnchorConstraints(0, 0, 1, 0, 0, rowTop(8), 0, rowBottom(8)));
    
    resetToLogin();
  }

  /**
   * This will reset the dialog to the login mode
   */
  private void resetToLogin() {
    setRegistering(false);
    // Clearing lastNick forces loadUserPrefs to read the saved prefs again for the restored nick.
    lastNick = "";
    loadLastUser();
    getRootPane().setDefaultButton(loginButton);
  }

  /**
   * This will show the register dialog
   */
  private void showRegisterMode() {
    setRegistering(true);
    getRootPane().setDefaultButton(submitButton);
  }

  /**
   * This will set whether we are registering with this dialog
   * 
   * @param isRegistering The is registration flag
   */
  private void setRegistering(boolean isRegistering) {
    registering = isRegistering;

    loginHeaderLabel.setVisible(!isRegistering);
    nickLabel.setVisible(!isRegistering);
    nickField.setVisible(!isRegistering);
    passwordLabel.setVisible(!isRegistering);
    passwordField.setVisible(!isRegistering);
    rememberPasswordCheck.setVisible(!isRegistering);
    invisibleCheck.setVisible(!isRegistering);
    loginButton.setVisible(!isRegistering);
    registerHintLabel.setVisible(!isRegistering);
    registerButton.setVisible(!isRegistering);

    // Both modes' fields are cleared on every switch, so text never carries across.
    nickField.setText("");
    passwordField.setText("");

    registerHeaderLabel.setVisible(isRegistering);
    regNickLabel.setVisible(isRegistering);
    regNickField.setVisible(isRegistering);
    regPasswordLabel.setVisible(isRegistering);
    regPasswordField.setVisible(isRegistering);
    confirmPasswordLabel.setVisible(isRegistering);
    confirmPasswordField.setVisible(isRegistering);
    rememberRegCheck.setVisible(isRegistering);
    invisibleRegCheck.setVisible(isRegistering);
    submitButton.setVisible(isRegistering);
    helpLabel.setVisible(isRegistering);
    backButton.setVisible(isRegistering);

    regNickField.setText("");
    regPasswordField.setText("");
    confirmPasswordField.setText("");

    showInfo("");
  }

  /**
   * This will enable/disable all dialog fields
   * 
   * @param enabled Should components be enabled
   */
  private void setFieldsEnabled(boolean enabled) {
    nickField.setEnabled(enabled);
    passwordField.setEnabled(enabled);
    rememberPasswordCheck.setEnabled(enabled);
    invisibleCheck.setEnabled(enabled);
    loginButton.setEnabled(enabled);
    registerButton.setEnabled(enabled);

    regNickField.setEnabled(enabled);
    regPasswordField.setEnabled(enabled);
    confirmPasswordField.setEnabled(enabled);
    rememberRegCheck.setEnabled(enabled);
    invisibleRegCheck.setEnabled(enabled);
    submitButton.setEnabled(enabled);
    backButton.setEnabled(enabled);
  }

  /**
   * This will load the last user in the nick field
   */
  private void loadLastUser() {
    // A null name means no user has been saved yet, so the nick field stays empty.
    String name = App.getGlobalSettings().getString("lastuser.name", null);
    if (name != null) {
      nickField.setText(name);
      loadUserPrefs(true, true);
    }
    nickField.requestFocus();
    nickField.selectAll();
  }

  /**
   * This will handle the login button on the dialog
   */
  private void onLogin() {
    showInfo("Prijavljujem se u klub...");
    String nick = nickField.getText();
    String trimmedNick = nick.trim();
    if (!trimmedNick.equals(nick)) {
      nickField.setText(trimmedNick);
    }
    // Pressing Enter in the nick field gives no focus-lost event, so the saved password is loaded
    // here. Invisible isn't reloaded, so the checkbox keeps what the user chose.
    loadUserPrefs(nickField.hasFocus(), false);
    this.nick = nickField.getText();
    this.password = new String(passwordField.getPassword());
    // Login mode has no confirmation field. Copying the password keeps validateInput from
    // returning 3 for login.
    this.confirmPassword = this.password;
    this.invisible = invisibleCheck.isSelected();
    this.rememberPassword = rememberPasswordCheck.isSelected();
    // The return code tells the caller which field to focus: 1 is the nick, 2 the password, 0
    // means the attempt started.
    int errorCode = attemptLogin();
    switch (errorCode) {
      case 1:
        nickField.requestFocus();
        break;
      case 2:
        passwordField.requestFocus();
        break;
    }
  }

  /**
   * Handles the registration button
   */
  private void onRegister() {
    showInfo("Registracija u toku...");
    String nick = regNickField.getText();
    String trimmedNick = nick.trim();
    if (!trimmedNick.equals(nick)) {
      regNickField.setText(trimmedNick);
    }
    this.nick = regNickField.getText();
    this.password = new String(regPasswordField.getPassword());
    this.confirmPassword = new String(confirmPasswordField.getPassword());
    this.invisible = invisibleRegCheck.isSelected();
    this.rememberPassword = rememberRegCheck.isSelected();
    // In addition to 1 and 2, code 3 moves focus to the confirmation field.
    int errorCode = attemptLogin();
    switch (errorCode) {
      case 1:
        regNickField.requestFocus();
        break;
      case 2:
        regPasswordField.requestFocus();
        break;
      case 3:
        confirmPasswordField.requestFocus();
        break;
    }
  }

  /**
   * This will attempt to log in
   * 
   * @return The error code
   */
  private int attemptLogin() {
    int ec;
    if ((ec = validateInput()) != 0) {
      return ec;
    }
    setFieldsEnabled(false);
    SettingsStore settings = App.getGlobalSettings();
    // The nick is saved as the last user before connecting, so it stays even if the connection
    // then fails.
    settings.setString("lastuser.name", nick);
    settings.save();
    startConnectionTimeout();
    EventQueue.invokeLater(() -> {
      // Runs after the current event finishes. If connect returns false, failure is reported at
      // once while the timer is still set.
      if (!App.getConnector().connect(AppConfig.getServerHost(), AppConfig.getServerPort(), this)) {
        failConnection(null);
        setFieldsEnabled(true);
      }
    });
    return 0;
  }

  /**
   * This will start the connection timeout timer
   */
  private void startConnectionTimeout() {
    // Cancels any earlier timer, so only one timeout is ever pending.
    cancelConnectionTimeout();
    connectionTimer = new Timer("ConnectionTimeout");
    // Fires after 10000 ms (10 s). TimerTask runs on the Timer's own thread, so the failure is
    // passed to the event thread before it touches Swing.
    connectionTimer.schedule(new ConnectionTimeoutTask(() -> {
      EventQueue.invokeLater(() -> {
        failConnection(null);
      });
    }), 10000);
  }

  /**
   * This will cancel the connection timeout timer
   */
  private void cancelConnectionTimeout() {
    if (connectionTimer != null) {
      connectionTimer.cancel();
      connectionTimer = null;
    }
  }

  /**
   * This will handle connection failture
   * 
   * @param err The error
   */
  private void failConnection(String err) {
    // Only acts while a timeout is pending. This stops a second error from showing when a timeout,
    // a server text and a failed connect overlap, because the first one clears the timer.
    if (connectionTimer != null) {
      cancelConnectionTimeout();
      if (err == null) {
        err = "Ne postoji veza sa serverom!";
      }
      // Server text that starts with "<html>" goes to a dialog box. Anything else goes to the
      // status line.
      if (err.startsWith("<html>")) {
        Dialogs.showError(null, err);
      } else {
        showError(err);
      }
      setFieldsEnabled(true);
    }
  }

  public void CMD(ReplySender replySender, EmptyReplyMessage msg) {
    // Replies that arrive after the dialog has been hidden are ignored.
    if (!isVisible()) {
      return;
    }
    cancelConnectionTimeout();

    // A null hash shows the download warning.
    String pwdHash = User.sha256Hex(password);
    if (pwdHash == null) {
      Dialogs.warning(null, "<html>" + "Molimo vas da skinete novu verziju programa sa " + AppConfig.siteUrl() + "<br>"
          + "Nakon skidanja programa, pokrenite instalaciju dvoklikom na ikonicu instalacije.<br>"
          + "Ukoliko Vam je potrebna pomoć, kontaktirajte administratora na support@club.example" + "</html>");
    }
    LoginMessage loginMsg = new LoginMessage();
    loginMsg.nick = nick;
    loginMsg.passwordHash = pwdHash;
    loginMsg.computerSerial = SystemInfo.getComputerSerial();
    loginMsg.computerOS = SystemInfo.getComputerOS();
    loginMsg.isRegistering = registering;
    loginMsg.clientMajorVersion = AppConfig.getMajorVersion();
    loginMsg.clientMinorVersion = AppConfig.getMinorVersion();
    loginMsg.clientMicroVersion = AppConfig.getMicroVersion();
    loginMsg.clientRevision = AppConfig.getRevision();
    replySender.send(loginMsg);

    // The first reply has arrived, and a new 10 s window now covers the wait for the login answer.
    startConnectionTimeout();
  }

  public void CMD(ReplySender replySender, MemberEntry msg) {
    if (!isVisible()) {
      return;
    }
    cancelConnectionTimeout();
    finishLogin(msg.memberInfo);
  }

  /**
   * Any text reply during login counts as a failure and carries the message to show.
   */
  public void CMD(ReplySender replySender, TextMessage msg) {
    if (!isVisible()) {
      return;
    }
    failConnection(msg.message);
  }

  /**
   * This will handle finishing the login
   * 
   * @param user The user
   */
  private void finishLogin(User user) {
    App.currentUser = user;
    SettingsStore settings = App.settings();
    // The password is written scrambled only when remember is on. Otherwise any earlier stored
    // password is blanked.
    settings.setBoolean("user.pass.remember", rememberPassword);
    if (rememberPassword) {
      settings.setString("user.pass", encode(password));
    } else {
      settings.setString("user.pass", "");
    }
    settings.setBoolean("user.invisible", invisible);
    settings.save();
    ScreenManager.showMainWindow();
    // Hiding the dialog lets showLogin continue. It also makes later replies hit the isVisible
    // guards.
    setVisible(false);
  }

  /**
   * This will validate all input
   * 
   * @return An error code
   */
  private int validateInput() {
    if (nick.length() == 0) {
      showError("Niste naveli ime!");
      return 1;
    }
    // The empty check above guarantees charAt(0) has a character to read. "Abc" fails here, "1abc"
    // fails the next check, and "ab" fails the length check.
    if (!nick.matches("[a-z0-9]+")) {
      showError("Ime može da se sastoji samo od malih slova i brojeva!");
      return 1;
    }
    if ((nick.charAt(0) < 'a') || (nick.charAt(0) > 'z')) {
      showError("Ime mora da počinje slovom!");
      return 1;
    }
    // Runs after the charset check, so only lowercase letters and digits are counted.
    if ((nick.length() < 3) || (nick.length() > 20)) {
      showError("Dužina imena mora da bude između 3 i 20 karaktera!");
      return 1;
    }
    // This rule applies only when registering. Logging in as an existing "admin..." nick is still
    // allowed.
    if (registering && nick.startsWith("admin")) {
      showError("Ne možete da registrujete administratorsko ime!");
      return 1;
    }
    if (password.length() == 0) {
      showError("Niste naveli šifru!");
      return 2;
    }
    if (nick.equals(password)) {
      showError("Ime i šifra ne mogu da budu isti!");
      return 2;
    }
    if (registering && (!password.equals(confirmPassword))) {
      showError("Šifre nisu identične!");
      return 3;
    }
    return 0;
  }

  /**
   * This will display info in the status area
   * 
   * @param msg The message
   */
  private void showInfo(String msg) {
    setStatus(msg, Color.BLACK);
  }

  /**
   * This will display an error in the status area
   * 
   * @param err The error message
   */
  private void showError(String err) {
    setStatus(err, new Color(250, 0, 0));
  }

  /**
   * This will set the status message
   * 
   * @param msg   The message
   * @param color The color
   */
  private void setStatus(String msg, Color color) {
    statusLabel.setText(msg);
    statusLabel.setForeground(color);
  }

  /**
   * This will load user-related preferences
   * 
   * @param handlePassword Should we load the password
   * @param handleInvisible Should we load invisible
   */
  private void loadUserPrefs(boolean handlePassword, boolean handleInvisible) {
    String nick = nickField.getText();
    // Skips the load when the nick hasn't changed since the last load. Otherwise every focus loss
    // would overwrite a password or checkbox the user has edited.
    if (nick.equals(lastNick)) {
      return;
    }
    // Prefs are stored per nick, separate from the global store that holds the last user.
    SettingsStore settings = new SettingsStore(nick);
    if (handlePassword) {
      boolean rememberPwd = settings.getBoolean("user.pass.remember", false);
      String pwd = "";
      if (rememberPwd) {
        pwd = decode(settings.getString("user.pass", ""));
      }
      passwordField.setText(pwd);
      rememberPasswordCheck.setSelected(rememberPwd);
    }
    if (handleInvisible) {
      boolean inv = settings.getBoolean("user.invisible", false);
      invisibleCheck.setSelected(inv);
    }
    lastNick = nick;
  }

  /**
   * This is the scrambling pattern
   * 
   * @param pos The position to scramble it at
   * @return The pattern value
   */
  private static int scramble(int pos) {
    int v1, v2;
    // Turns pos into a 16-bit left rotation of scrambleKey by (pos XOR 15), shown here for pos 0
    // to 15. For example, pos 0 rotates by 15 and pos 15 rotates by 0, which returns the key
    // unchanged. The XOR reverses the order, so the first character gets the largest rotation.
    pos ^= 15;
    v1 = 65535 << pos;
    v1 &= 65535 & v1;
    v2 = scrambleKey >> (16 - pos);
    v2 &= 65535;
    return scrambleKey << pos & v1 | v2;
  }

  /**
   * This will encode a string
   * 
   * @param data The string
   * @return The encoded string
   */
  private static String encode(String data) {
    String out = "";
    RandomSource rand = RandomSource.create();
    for (int i = 0; i < data.length(); i++) {
      // get the scrambled character as hexadecimal
      String s = Integer.toHexString(data.charAt(i) & 65535 ^ scramble(i));
      // pad left with zeroes if needed
      while (s.length() < 4) {
        s = "0" + s;
      }
      // keep four hex digits
      s = s.substring(0, 4);
      // put a random alphanumeric character before each hex digit
      for (int j = 0; j < s.length(); j++) {
        // 62 choices: 0-9 map to digits, 10-35 to 'a'-'z', and 36-61 to 'A'-'Z'. The filler sits
        // at even positions, so decode() skips it.
        int randi = rand.nextBounded(62);
        String ch;
        if (randi < 10) {
          ch = (char) (48 + randi) + "";
        } else if (randi < 36) {
          ch = (char) (97 + (randi - 10)) + "";
        } else {
          ch = (char) (65 + (randi - 10 - 26)) + "";
        }
        out = out + ch + s.charAt(j);
      }
    }
    return out;
  }

  /**
   * This will decode a previously-encoded string
   * 
   * @param name The encoded string
   * @return The decoded string
   */
  private static String decode(String name) {
    String data = "";
    // Keeps only the odd positions, which are the hex digits encode() wrote after each random
    // filler.
    for (int i = 1; i < name.length(); i += 2) {
      data += name.charAt(i);
    }
    // Every character took four hex digits. Any other count means the stored value wasn't written
    // by encode(), and the result is an empty password.
    if (data.length() % 4 != 0) {
      return "";
    }
    String out = "";
    for (int i = 0; i < data.length() / 4; i++) {
      String s = data.substring(i * 4, (i + 1) * 4);
      int n = 0;
      try {
        n = Integer.parseInt(s, 16);
      } catch (NumberFormatException _exc) {
        // ignore
      }
      if (n < 0) {
        return "";
      }
      // Uses the same per-position pattern as encode(). XOR undoes itself, so a value round-trips
      // as long as positions line up.
      out += (char) (n ^ scramble(i));
    }
    return out;
  }

  /**
   * This task represents a connection timeout task
   */
  private static class ConnectionTimeoutTask extends TimerTask {
    /**
     * The task body
     */
    private Runnable callback;

    /**
     * The task constructor
     * 
     * @param callback The callback to run
     */
    public ConnectionTimeoutTask(Runnable callback) {
      this.callback = callback;
    }

    /**
     * This will run the task body
     */
    @Override
    public void run() {
      // Runs on the Timer thread. A null callback does nothing.
      if (callback != null) {
        callback.run();
      }
    }
  }
}
