/*
 * A read-only table model that keeps three parallel lists indexed by row: cell strings, per-cell
 * colors and one arbitrary data object. addRow, insertRow, removeRow and clear keep the three
 * lists the same length. Column names and optional widths come from headers such as "Name:120".
 * Changes are announced through fireCellsChanged, which posts a TableModelEvent onto the AWT event
 * thread. The lock guards the listener list and the two cell setters. ModelCellRenderer calls
 * customizeRenderer to stripe odd rows and apply cell colors.
 */
package app.ui3;

import app.ui4.Palette;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class RecordTableModel implements TableModel {
	private String columnNames[];
	private int columnWidths[];
	private List<String[]> rows;
	private List<Color[]> rowColors;
	private List<Object> rowData;
	private List<TableModelListener> listeners;
	private Lock lock = new ReentrantLock();

	public RecordTableModel(String[] headers) {
		this.columnNames = new String[headers.length];
		this.columnWidths = new int[headers.length];
		for (int i = 0; i < headers.length; i++) {
			String header = headers[i];
			int columnWidth = 0;
			int x = header.indexOf(':');
			if (x >= 0) {
				// Splits at the first ':'. "Name:120" gives name "Name" and width 120, a header
				// without a colon gives width 0, and a width that is not numeric throws
				// NumberFormatException.
				columnWidth = Integer.parseInt(header.substring(x + 1));
				header = header.substring(0, x);
			}
			this.columnNames[i] = header;
			this.columnWidths[i] = columnWidth;
		}
		this.rows = new ArrayList<String[]>();
		this.rowColors = new ArrayList<Color[]>();
		this.rowData = new ArrayList<Object>();
		this.listeners = new ArrayList<TableModelListener>();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Class<?> getColumnClass(int column) {
		return String.class;
	}

	public int getColumnWidth(int column) {
		return columnWidths[column];
	}

	public int getRowCount() {
		return rows.size();
	}

	public Object getValueAt(int row, int column) {
		// Cells of new rows start as null and show as an empty string.
		String s = rows.get(row)[column];
		if (s == null) {
			s = "";
		}
		return s;
	}

	public Color getCellColor(int row, int column) {
		return rowColors.get(row)[column];
	}

	public Object getRowData(int row) {
		return rowData.get(row);
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public void addTableModelListener(TableModelListener l) {
		lock.lock();
		listeners.add(l);
		lock.unlock();
	}

	public void removeTableModelListener(TableModelListener l) {
		lock.lock();
		listeners.remove(l);
		lock.unlock();
	}

	public void setValueAt(Object value, int row, int column) {
		lock.lock();
		rows.get(row)[column] = (String) value;
		fireCellsChanged(row, row, column, TableModelEvent.UPDATE);
		lock.unlock();
	}

	public void setCellColor(Color c, int row, int column) {
		lock.lock();
		rowColors.get(row)[column] = c;
		fireCellsChanged(row, row, column, TableModelEvent.UPDATE);
		lock.unlock();
	}

	public void setRowData(int row, Object data) {
		rowData.set(row, data);
	}

	public void clear() {
		rows.clear();
		rowColors.clear();
		rowData.clear();
		// A last row of Integer.MAX_VALUE tells Swing listeners that every row may have changed.
		fireCellsChanged(0, Integer.MAX_VALUE, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE);
	}

	public void addRow() {
		String row[] = new String[columnNames.length];
		rows.add(row);
		Color[] colors = new Color[columnNames.length];
		rowColors.add(colors);
		rowData.add(null);
		// The notification covers only the new last index.
		fireCellsChanged(rows.size() - 1, rows.size() - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT);
	}

	public void insertRow(int row) {
		String r[] = new String[columnNames.length];
		rows.add(row, r);
		Color[] colors = new Color[columnNames.length];
		rowColors.add(row, colors);
		rowData.add(row, null);
		fireCellsChanged(row, row, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT);
	}

	public void removeRow(int row) {
		rows.remove(row);
		rowColors.remove(row);
		rowData.remove(row);
		fireCellsChanged(row, row, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE);
	}

	private void fireCellsChanged(final int fromRow, final int toRow, final int column, final int type) {
		// The event is built and delivered later on the event thread, with the row indices
		// captured at the time of the call. Listeners then read the model as it stands at
		// delivery, which may include later changes.
		EventQueue.invokeLater(() -> {
			lock.lock();
			TableModelEvent ev = new TableModelEvent(RecordTableModel.this, fromRow, toRow, column, type);
			for (TableModelListener l : listeners) {
				l.tableChanged(ev);
			}
			lock.unlock();
		});
	}

	public void customizeRenderer(Component c, JTable table, Object value, boolean selected, boolean hasFocus,
			int row, int column) {
		// Odd rows get palette entry 7 as background only when they are not selected; even rows
		// keep what the renderer set.
		if (!selected) {
			if ((row % 2) == 1) {
				c.setBackground(Palette.color(7));
			}
		}
		// Black is used only when the row or column lies beyond the stored color arrays; a stored
		// cell color is passed on as it is.
		Color cg = Color.BLACK;
		if (row < rowColors.size()) {
			Color[] colors = rowColors.get(row);
			if (column < colors.length) {
				cg = colors[column];
			}
		}
		c.setForeground(cg);
	}
}
