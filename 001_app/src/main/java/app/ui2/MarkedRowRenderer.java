/*
 * Table model whose renderer hook paints a cell red whenever column 0 of its row holds a String
 * ending in "*".
 */
package app.ui2;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

import app.ui3.RecordTableModel;

public class MarkedRowRenderer extends RecordTableModel {

	public MarkedRowRenderer(String[] columnNames) {
		super(columnNames);
	}

	@Override
	public void customizeRenderer(Component component, final JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		super.customizeRenderer(component, table, value, isSelected, hasFocus, row, column);

		// Column 0 is read through the table, so every cell of a marked row turns red after the
		// base customization.
		Object obj = table.getValueAt(row, 0);
		
		if (obj instanceof String) {
			String s = (String)obj;
			if (s.endsWith("*")) {
				component.setForeground(Color.RED);
			}
		}			
	}
	
}
