/*
 * Settings dialog with two tabs, GameOptionsPanel and FriendsIgnorePanel, and Ok and Izlaz
 * buttons. saveAll and loadAll cast each tab to SettingsTab and call save or load on it. Ok saves,
 * then reloads so the tabs show stored values, and closes. Izlaz and Escape reload without saving,
 * which discards unsaved edits. showTab selects a tab by its class.
 */
package app.ui2;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import app.ui.App;
import app.ui4.ActionFactory;
import app.ui4.ComponentFactory;
import app.ui4.Palette;

public class SettingsDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private JTabbedPane tabs = ComponentFactory.createTabbedPane();
	
	/**
	 * The reload after the save refreshes the tabs from the settings just written.
	 */
	private Action okAction = ActionFactory.action("   Ok   ", () -> {			
		saveAll();		
		loadAll();
		dispose();
	});
	/**
	 * Reloading before dispose reverts unsaved edits, so the next showing starts from stored
	 * values.
	 */
	private Action exitAction = ActionFactory.action("Izlaz", () -> {
		loadAll();
		dispose();
	});
	
	private JButton okButton = ComponentFactory.createButton(okAction);
	private JButton exitButton = ComponentFactory.createButton(exitAction);
	
	private JPanel buttonPanel = new JPanel();	
		
	private void buildUi() {
		
		setSize(300, 450);
		setResizable(false);
		
		setLayout(new BorderLayout());
		setBackground(Palette.color(1));
		
		getContentPane().setBackground(Palette.color(1));
				
		tabs.setBorder(BorderFactory.createEmptyBorder(6, 6, 0, 5));
		add(tabs, BorderLayout.CENTER);
		
		// tabovi
		{
			GameOptionsPanel tab = new GameOptionsPanel();
			tabs.add(tab, tab.getTitle());		
	
			FriendsIgnorePanel tab2 = new FriendsIgnorePanel();
			tabs.add(tab2, tab2.getTitle());		
		}
		
		okButton.setFocusable(false);
		exitButton.setFocusable(false);
		
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);
		buttonPanel.add(exitButton);
		buttonPanel.setBackground(Palette.color(1));
		
		add(buttonPanel, BorderLayout.SOUTH);
		
		getRootPane().setDefaultButton(okButton);
		bindEscape();
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
	
	
    private void bindEscape() {
        JRootPane r = getRootPane();
        KeyStroke escape = KeyStroke.getKeyStroke("ESCAPE");
        r.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
        // The binding applies anywhere in the window and runs the same action as Izlaz.
        r.getActionMap().put("ESCAPE", exitAction);
    }
	
	public SettingsDialog(JFrame owner) {
		super(owner, "Podešavanja");		
		buildUi();
	}

	
	public void saveAll() {
		for(int i = 0;i < tabs.getTabCount();i++) {
			// Every tab must be a SettingsTab, otherwise the cast throws ClassCastException.
			SettingsTab tab = (SettingsTab)tabs.getComponentAt(i);
			tab.save();
		}
		// Tabs write their values first, and only then are the settings saved.
		App.settings().save();
	}
	
	public void showTab(Class<?> tabClass) {
		for(int i = 0;i < tabs.getTabCount();i++) {
			// The loop does not stop at a match, so if several tabs match, the last one stays
			// selected.
			if (tabClass.isInstance(tabs.getComponentAt(i))) tabs.setSelectedIndex(i);
		}
	}
	
	public void loadAll() {
		// The settings are reloaded before any tab reads them.
		App.settings().load();
		
		for(int i = 0;i < tabs.getTabCount();i++) {
			SettingsTab tab = (SettingsTab)tabs.getComponentAt(i);
			tab.load();
		}
	}
	
	
	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
	}
	
}
