/*
 * Colors the first column of a record table. If the row's data is an Integer group id with unseen
 * comments and the client is not in archive mode, the text turns red. Otherwise an unselected cell
 * gets the table's normal foreground back, and a selected cell keeps the color from the base
 * renderer.
 */
package app.ui2;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

import app.ui.App;
import app.ui3.RecordTableModel;

public class IgnoreHighlightRenderer extends RecordTableModel {

  public IgnoreHighlightRenderer(String[] columns) {
    super(columns);
  }

  @Override
  public void customizeRenderer(Component custom, JTable table, Object value, boolean isSelected, boolean hasFocus,
      int row, int column) {
    super.customizeRenderer(custom, table, value, isSelected, hasFocus, row, column);
    if (column == 0) {
      Object d = getRowData(row);
      int colorId = 0;

      if (d != null && d instanceof Integer) {
        int groupId = (int) d;

        if (App.groupHasUnseenComments(groupId))
          colorId = 1;
      }

      if (!App.mainFrame.archive && colorId != 0) {
        custom.setForeground(Color.RED);
      } else {
        if (!isSelected) {
          custom.setForeground(table.getForeground());
        }
      }
    }
  }
}
