/*
 * Base for settings tabs: fixes a title for the tab and requires save and load, which
 * SettingsDialog calls on every tab.
 */
package app.ui2;

import javax.swing.JPanel;

public abstract class SettingsTab extends JPanel {

	private static final long serialVersionUID = 1L;

	private String title;
	
	public String getTitle() {
		return title;
	}
	
	public SettingsTab(String title) {
		this.title = title;
	}
	
	public abstract void save();
	
	public abstract void load();
	
}
