package app.lobby.ui;

public interface SelectionListener  {
	public void selectionRemoved(ChatEvent e);
	public void selectionAdded(ChatEvent e);
}
