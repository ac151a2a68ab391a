package app.chat;

import app.lobby.ui.ColoredLabel;
import app.log.Game;
import app.log.SpectatingMode;
import app.log.User;
import app.protocol.GameIdRequestMessage;
import app.protocol.SpectatingModeMessage;
import app.ui.App;
import app.ui4.ActionFactory;
import app.ui4.Browser;
import app.ui4.ComponentFactory;
import app.ui4.Dialogs;
import app.ui4.Palette;
import app.ui2.GameHistoryDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.border.LineBorder;

/**
 * Panel sa listom partija. Partije razlicitih tipova takmicenja prikazuju se razlicitim bojama.
 * Na vrhu je labela sa brojem aktivnih partija.
 */
public class SpectatorPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** Statusna linija na vrhu.*/
	private JLabel statusLabel;
	/** Scroll pane oko liste za vertikalno skrolovanje. */
	private JScrollPane scrollPane;
	/** Lista partija. */
	private JList<Game> list;
	/** Trenutno selektovani element u listi. */
	private Game selectedGame;
	/** Trenutno izabrana partija na koju je postavljen context menu. */
	private Game contextGame;
	/** Renderer liste koji iscrtava razlicite tipove partija razlicitim bojama. */
	private GameCellRenderer renderer;
	/** Akcija za kibicovanje. */
	private Action joinAction = ActionFactory.action("Kibicuj", () -> joinWithMode(SpectatingMode.NORMAL));
	/** Akcija za odlozeno kibicovanje. */
	private Action delayedJoinAction = ActionFactory.action("Odložen kibic", () -> joinWithMode(SpectatingMode.DELAYED));
	/** Akcija za nevidljivo kibicovanje. */
	private Action invisibleJoinAction = ActionFactory.action("Nevidljiv kibic", () -> joinWithMode(SpectatingMode.INVISIBLE));
	
	/**
	 * The renderer must exist before buildUi, which installs it on the list.
	 */
	public SpectatorPanel() {
		renderer = new GameCellRenderer();
		buildUi();
	}
	
	/** Gradi interface. */
	public void buildUi() {
		statusLabel = ComponentFactory.createLabel("");
		statusLabel.setAlignmentX(0);
		setActiveCount(0);

		// The list shows the model of App.games(), so rows update when that list's queued changes
		// are flushed.
		list = new JList<Game>(App.games().getModel());
		// One listener handles press, release and click; handleMouse branches on the event ID.
		list.addMouseListener(ActionFactory.mouseListener((event) -> {
			handleMouse(event);
		}));
		
		list.setCellRenderer(renderer);
		
		// The panel takes the list's colors so the area around the list looks the same.
		setBackground(list.getBackground());
		setForeground(list.getForeground());
		
		scrollPane = ComponentFactory.createScrollPane(list);
		scrollPane.setBorder(null);
		scrollPane.setBackground(list.getBackground());
		
		setLayout(new BorderLayout());

		setBorder(new LineBorder(Color.black, 1));
		
		add(statusLabel, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
	}
	
	/**
	 * Izbor partije sa dvostrukim klikom ili pozivanje kontekstnog menija desnim.
	 */
	private void handleMouse(MouseEvent event) {
		if (event.getID() == MouseEvent.MOUSE_PRESSED) {
			// Selektuje partiju i pamti je kao trenutno selektovanu.
			int index = list.locationToIndex(event.getPoint());
			if (index >= 0) {
				// locationToIndex returns the nearest cell even for a click below the last row;
				// the bounds check turns such a click into -1, which clears the selection.
				Rectangle r = list.getCellBounds(index, index); 
				if (!r.contains(event.getPoint())) {
					index = -1;
				}
			}
			// Every game's selected flag is rewritten, so at most one game is marked; the renderer
			// paints from this flag, not from isSelected.
			selectedGame = null;
			list.clearSelection();
			ListModel<Game> model = list.getModel();
			for (int i = 0; i < model.getSize(); i++) {
				Game game = model.getElementAt(i);
				if (i == index) {
					game.selected = true;
					selectedGame = game;
					list.addSelectionInterval(i, i);
				} else {
					game.selected = false;
				}
			}
			
			// Ako je partija nad kojom je pozvan kontekstui meni postavlja je globalno. 
			if (event.getButton() == MouseEvent.BUTTON3) {
				// Only a right press updates contextGame. A right press on empty space sets it to
				// null, and then every menu action does nothing.
				contextGame = selectedGame;
			}
		}
		
		// Prikazuje kontekstni meni.
		if ((event.getID() == MouseEvent.MOUSE_PRESSED) || (event.getID() == MouseEvent.MOUSE_RELEASED)) {
			// The popup trigger is checked on both press and release because Swing platforms
			// differ on which event carries it.
			if (event.isPopupTrigger()) {
				JPopupMenu menu = ComponentFactory.createPopupMenu();
				menu.add(joinAction);
				menu.add(delayedJoinAction);
				if (App.currentUser.isSuperAdmin) menu.add(invisibleJoinAction);
				if (App.currentUser.isAdmin || App.currentUser.isJudge) {  
					menu.add(new JSeparator());
					menu.add(ActionFactory.action("Sudi", () -> judgeGame()));
					menu.add(ActionFactory.action("Prekini", () -> terminateGame()));
					if (App.currentUser.isSuperAdmin) {
						menu.add(ActionFactory.action("Otpiši", () -> writeOffGame()));
						// The discard toggle appears only when a row was right-clicked, and its
						// label reflects the game's current noDiscard flag.
						if (contextGame != null) {
							if (contextGame.noDiscard) {
								menu.add(ActionFactory.action("Dozvoli otpis", () -> allowDiscard()));
							} else {
								menu.add(ActionFactory.action("Zabrani otpis", () -> forbidDiscard()));
							}
						}
					}
					menu.add(ActionFactory.action("Partijski log", () -> showGameLog()));
				}
				menu.add(new JSeparator());
				menu.add(ActionFactory.action("Pregled ruku", this::showHands));
				menu.add(ActionFactory.action("Statistika partije", this::showGameStats));
				menu.add(ActionFactory.action("Statistika podele", this::showDealStats));
				// This converts the click from list coordinates to mainFrame coordinates, because
				// the menu is shown relative to mainFrame. Example: list at screen (300,200),
				// click at (10,40), frame at (100,50) gives (210,190).
				Point mouseLocation = event.getComponent().getLocationOnScreen();
				Point mainAppLocation = App.mainFrame.getLocationOnScreen();
				menu.show(App.mainFrame, mouseLocation.x + event.getX() - mainAppLocation.x, mouseLocation.y + event.getY() - mainAppLocation.y);
			}
		}
		
		// Pridruzivanje partiji na duplim klikom.
		if ((event.getID() == MouseEvent.MOUSE_CLICKED) && (event.getClickCount() == 2) && (selectedGame != null)) {
			event.consume();
			
			// Pridruzuje se modo sudije ili kibica.
			if ((selectedGame.judgeStatus == 1) && (App.currentUser.isJudge || App.currentUser.isAdmin)) {
				sendJudge(selectedGame);
			} else {
				// On double click an invisible user watches in DELAYED mode, while joinWithMode
				// refuses invisible users instead.
				sendWatch(selectedGame, (App.currentUser.invisible) ? SpectatingMode.DELAYED : SpectatingMode.NORMAL); 
			}
		}
	}	
	
	/**
	 * Akcija za tekuci izbor u listi.
	 */
	private void joinWithMode(SpectatingMode mode) {
		// This acts on the game under the last right press, not on the double-click selection.
		final Game game = contextGame;
		if (game == null) {
			return;
		}
		
		// Ne moze da se pridruzi sa modom posmatraca ako je igrac nevidljiv
		User user = App.currentUser;
		// An invisible user may join only in INVISIBLE mode, and only as a super admin; every
		// other case shows a message and sends nothing.
		if (user != null && user.invisible) {
			if (!user.isSuperAdmin || mode != SpectatingMode.INVISIBLE) {
				Dialogs.info(App.mainFrame, "Ne možete da kibicujete dok ste nevidljivi.");
				return;
			}
		}
		
		sendWatch(game, mode);
	}
	
	/**
	 * Sudi odabranu partiju.
	 */
	private void judgeGame() {
		final Game game = contextGame;
		if (game == null) {
			return;
		}
		sendJudge(game);
	}
	
	/**
	 * Prekida odabranu partiju. Posalje komandu prekidanja partije.
	 */
	private void terminateGame() {
		final Game game = contextGame;
		if (game == null) {
			return;
		}
		// The command is sent only after confirmation; the dialog shows the formatted id, while
		// the command uses the raw gameID.
		if (Dialogs.confirm(App.mainFrame, "Da li ste sigurni da želite da prekinete partiju " + Game.formatId(game.gameID) + "?")) {
			App.sendCommand("/prekini " + game.gameID);
		}
	}
	
	/**
	 * Otpisuje odabranu partiju. Posalje komandu otpisivanja partije.
	 */
	private void writeOffGame() {
		final Game game = contextGame;
		if (game == null) {
			return;
		}
		if (Dialogs.confirm(App.mainFrame, "Da li ste sigurni da želite da otpišete partiju " + Game.formatId(game.gameID) + "?")) {
			App.sendCommand("/otpisi " + game.gameID);
		}
	}
	
	/**
	 * Zabranjuje otpis odabrane partije.
	 */
	private void forbidDiscard() {
		final Game game = contextGame;
		if (game == null) {
			return;
		}
		// The local flag changes before the command is sent, so the next menu shows the opposite
		// choice right away.
		game.noDiscard = true;
		App.sendCommand("/zabraniotpis " + game.gameID);
	}
	
	/**
	 * Dozvoljava otpis odabrane partije.
	 */
	private void allowDiscard() {
		final Game game = contextGame;
		if (game == null) {
			return;
		}
		game.noDiscard = false;
		App.sendCommand("/dozvoliotpis " + game.gameID);
	}
	
	/**
	 * Prikazuje log igre za odabranu partiju. Posalje komandu za zahtev logova odredjene partije.
	 */
	private void showGameLog() {
		final Game game = contextGame;
		if (game == null) {
			return;
		}
		App.sendCommand("/partijskilog " + game.gameID);
	}
	
	/**
	 * Prikazuje karte odabrane partije.
	 */
	private void showHands() {
		final Game game = contextGame;
		if (game == null) {
			return;
		}
		// Only one history dialog is kept; opening another one disposes the previous one.
		if (App.mainFrame.tableFrame != null) {
			App.mainFrame.tableFrame.dispose();
		}
		App.mainFrame.tableFrame = new GameHistoryDialog(App.mainFrame, GameHistoryDialog.MODE_WIDE, game.gameID);
		Browser.place(App.mainFrame.tableFrame);
		App.mainFrame.tableFrame.setVisible(true);
		App.mainFrame.tableFrame.firstTab.loadGame(game.gameID);
		App.mainFrame.tableFrame.secondTab.requestHands(game.gameID, game.playedHands());
	}
	
	/**
	 * Prikazuje statistiku za odabranu partiju. Posalje komandu statistike za odredjenu partiju.
	 */
	private void showGameStats() {
		final Game game = contextGame;
		if (game == null) {
			return;
		}
		App.sendCommand("/statistikapartije " + game.gameID);
	}
	
	/**
	 * Prikazuje statistiku podele za odabranu partiju. Posalje komandu statistike podele za odredjenu partiju.
	 */
	private void showDealStats() {
		final Game game = contextGame;
		if (game == null) {
			return;
		}
		App.sendCommand("/statistikapodele " + game.gameID);
	}
	
	/**
	 * Salje zahtev za kibicovanje partije u datom modu. 
	 */
	private void sendWatch(Game game, SpectatingMode spectatingMode) {
		if (game == null)
			return;
		SpectatingModeMessage message = new SpectatingModeMessage();
		message.gameID = game.gameID;
		message.spectatingMode = spectatingMode;
		App.getConnection().send(message);
	}

	/**
	 * Salje poruku da zeli da sudi partiju.
	 */
	private void sendJudge(Game game) {
		if (game == null)
			return;
		GameIdRequestMessage message = new GameIdRequestMessage();
		message.gameID = game.gameID;
		App.getConnection().send(message);
	}
	
	/**
	 * Postavlja broj aktivnih partija.
	 */
	public void setActiveCount(int activeCount) {
		statusLabel.setText(" Aktivnih partija: " + activeCount);
	}

	/** Renderer liste. */
	private static class GameCellRenderer extends ColoredLabel implements ListCellRenderer<Game> {
		private static final long serialVersionUID = 1L;

		public GameCellRenderer() {
			// Opaque, so the per-cell background is actually painted.
			setOpaque(true);
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends Game> list, Game value, int index, boolean isSelected, boolean cellHasFocus) {
			
			Game game = value;
			String toolTip = "";
			
			// One renderer instance draws every row, so colors and the tooltip are reset on each
			// call; otherwise a previous row's values would carry over.
			setForeground(new Color(0, 0, 0));
			
			// Boja celije pozadine
			if (game.selected) {
				setBackground(Palette.color(9));
			} else {
				setBackground(list.getBackground());
			}
			
			// Osnovna boja ispune
			setFillColor(new Color(230, 230, 235));
			
			// Za admine i sudije se boji da li je potrebno uci u partiju radi sudjenja.
			if (App.currentUser.isAdmin || App.currentUser.isJudge) {
				// Only admins and judges see this. judgeStatus 1 is red, 2 is pale yellow, and any
				// other value keeps the default fill.
				if (game.judgeStatus == 1) {
					setFillColor(new Color(255, 20, 20));
				} else if (game.judgeStatus == 2) {
					setFillColor(new Color(255, 250, 170));
				}
			}
			
			// Tekst
			setTextColor(Color.BLACK);
			// Boja teksta zavisi od tipa takmicenja
			if (game.tournamentType == 'p') {
				setTextColor(new Color(0, 200, 0));
				toolTip += "Partija pojedinačnog takmičenja";
			} else if (game.tournamentType == 'e') {
				setTextColor(new Color(0, 0, 200));
				toolTip += "Partija ekipnog takmičenja";
			} else if (game.tournamentType == '*') {
				setTextColor(new Color(150, 0, 150));
				toolTip += "Prijateljska partija";
			} 
			
			// Tooltip i podaci partije
			setToolTipText(toolTip);
			setGame(game);
			
			return this;
		}
	}
}
