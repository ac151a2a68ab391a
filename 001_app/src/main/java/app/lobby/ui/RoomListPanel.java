/*
 * Shows a read-only scrolling list of GameInfo rows taken from a RoomModel, and each row is drawn
 * by a renderer that colours key rows and swaps raw player names for display names. showRoom hands
 * the renderer the Game whose names it substitutes, then applies the incoming message to the
 * model. refresh and reset only pass through to the model.
 */
package app.lobby.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import app.log.Game;
import app.protocol.IndexedValueMessage;
import alnovo.state.GameInfo;
import app.ui.App;
import app.ui4.ComponentFactory;
import app.ui4.ConstraintLayout;
import app.ui4.Palette;

/**
 * Jlista sa redovima tabele.
 *
 */
public class RoomListPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	
	private JList<GameInfo> playerList;
	private RoomModel model;
	private JScrollPane scrollPane;
	private PlayerCellRenderer renderer = new PlayerCellRenderer();
	
	/**
	 * Konstruise novu RoomListPanel.
	 */
	public RoomListPanel() {
		initView();
	}
	
	public RoomModel getFields() {
		return model;
	}
	
	public void initView() {
		model = new RoomModel();
		playerList = new JList<GameInfo>();
		playerList.setModel(model.listModel());
		// Disabling the list stops the user from selecting rows; the renderer ignores isSelected
		// anyway.
		playerList.setEnabled(false);
		playerList.setCellRenderer(renderer);
		playerList.setBackground(Palette.color(14));
		scrollPane = ComponentFactory.createScrollPane(playerList);
		scrollPane.setBorder(null);
		scrollPane.setBackground(playerList.getBackground());
		setLayout(new ConstraintLayout());
		add(scrollPane);
	}
	
	/**
	 * Prikazuje zadate informacije o trenutnom stanju igre.
	 * 
	 * @param event Poruka sa podacima.
	 * @param game Igra cija se imena igraca prikazuju.
	 */
	public void showRoom(IndexedValueMessage event, Game game) {
		// The game is set before the model changes, so rows repainted because of this update
		// already use its player names.
		renderer.setInfo(game);
		model.apply(event);
	}
	
	public void refresh() {
		model.reload();
	}
	
	public void reset() {
		model.clear();
	}
	
	private static class PlayerCellRenderer extends JLabel implements ListCellRenderer<GameInfo> {
		
		private static final long serialVersionUID = 1L;
		
		private Game info;
		
		public PlayerCellRenderer() {
			setOpaque(true);
			setHorizontalAlignment(LEFT);
			setVerticalAlignment(CENTER);
		}
		
		public void setInfo(Game info) {
			this.info = info;
		}
		
		@Override
		public Component getListCellRendererComponent(JList<? extends GameInfo> list, GameInfo value, int index, boolean isSelected, boolean cellHasFocus) {
			GameInfo cur = value;
			Color foreground = Color.BLACK;
			Color warn = new Color(230, 0, 0);
			// Rows whose index is CONTRACT, LEADER or DEALER are drawn in red; all other rows are
			// black.
			if (cur.index == GameInfo.CONTRACT || cur.index == GameInfo.LEADER || cur.index == GameInfo.DEALER) {
				foreground = warn;
			}
			setBackground(list.getBackground());
			setForeground(foreground);
			
			String txt = cur.toString();
			// Replaces each of the first three players' raw names in the row text. This needs
			// showRoom to have set a Game with at least three players before any row renders.
			for (int i = 0; i < 3; i++) {
				String s = info.players[i];
				String newLabel = App.playerName(s);
				txt = txt.replace(s, newLabel);
			}

			// A leading space keeps the text off the cell's left edge.
			setText(" " + txt);
			
			return this;
		}
	}
}
