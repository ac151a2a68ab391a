/*
 * Uses one JLabel for every cell. It applies the table's selection or normal colors, sets the text
 * from an Integer, a Double formatted by CommonUtils.numberFormat, or a String, then lets
 * RecordTableModel.customizeRenderer adjust the colors. Any other value type keeps the text left
 * from the previous cell.
 */
package app.ui3;

import app.util.CommonUtils;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class ModelCellRenderer extends JLabel implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	private RecordTableModel model;

	public ModelCellRenderer(RecordTableModel model) {
		this.model = model;
		this.setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		if (value instanceof Integer) {
			setText("" + value);
		} else if (value instanceof Double) {
			setText("" + CommonUtils.numberFormat.format(value));
		} else if (value instanceof String) {
			setText((String) value);
		}
		// Runs last, so the model's row striping and per-cell foreground override the colors set
		// above.
		this.model.customizeRenderer(this, table, value, isSelected, hasFocus, row, column);
		return this;
	}
}
