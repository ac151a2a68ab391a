/*
 * Callback pair that receives a ChatEvent when a message or a title changes.
 */
package app.lobby.ui;

public interface SelectionListener  {
	public void messageChanged(ChatEvent e);
	public void titleChanged(ChatEvent e);
}
