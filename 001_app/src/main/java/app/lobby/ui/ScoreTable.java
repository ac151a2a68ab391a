/*
 * Keeps one column of values per player name, each a DefaultListModel that can mix Integer scores
 * and icons from one shared static array. loadIcons must run before setIcon, because the icon
 * array is null until then.
 */
package app.lobby.ui;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import app.ui4.Browser;
import app.util.AppConfig;
import app.util.CommonUtils;

public class ScoreTable {
	public List<String> names;
	public List<DefaultListModel<Object>> models;
	public String title;
	
	private static Icon[] icons;
	
	public ScoreTable(String[] names) {
		this.names = CommonUtils.listOfArray(names);
		models = new ArrayList<>(); 
		for (int i=0; i<names.length; i++) {
			models.add(new DefaultListModel<>());
		}
	}
	
	public void addValue(int index, int value) {
		// Integer.MIN_VALUE is never stored; it is treated as no value.
		if (value != Integer.MIN_VALUE) {
			models.get(index).addElement(value);
		} 
	}
	
	/**
	 * Replaces the icon_index-th icon in the player's column, skipping non-icon entries. If the
	 * column has fewer icons, one is appended: in [5, icon, 3], index 1 appends.
	 */
	public void setIcon(int player_index, int icon_index, int icon_type) {
		int k = icon_index;
		DefaultListModel<Object> model = models.get(player_index);
		for (int i=0; i<model.getSize(); i++) {
			if (model.get(i) instanceof Icon) {
				if (k == 0) {
					model.set(i, icons[icon_type]);
					return;
				}
				k--;
			}
		}
		model.addElement(icons[icon_type]);
	}
	
	public static void loadIcons() {
		icons = new Icon[8];
		for (int i=0; i<icons.length; i++) {
			URL url = AppConfig.class.getClassLoader().getResource("resources/images/alnovo/refe_"+i+".png");
			icons[i] = new ImageIcon(Browser.loadCompatibleImage(url));
		}		
	}
}
