/*
 * Colors a player table row from its cells. The rating in column 3 is used as an Integer or parsed
 * from a String, with 0 when parsing fails; below 25 the text turns gray, so "abc" grays, while
 * any other value counts as 1000 and never grays. A column 1 String containing "(" then turns the
 * text red, overriding gray.
 */
package app.ui2;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

import app.ui3.RecordTableModel;
import app.util2.Values;

public class PlayerRowRenderer extends RecordTableModel {
  public PlayerRowRenderer(String[] texts) {
    super(texts);
  }

  @Override
  public void customizeRenderer(Component custom, JTable table, Object value, boolean isSelected, boolean hasFocus,
      int row, int column) {
    super.customizeRenderer(custom, table, value, isSelected, hasFocus, row, column);
    Object v = table.getValueAt(row, 3);
    int rating = 1000;

    if (v instanceof Integer) {
      rating = (int) v;
    } else if (v instanceof String) {
      rating = Values.parseIntOrDefault((String) v, 0);
    }

    if (rating < 25) {
      custom.setForeground(Color.GRAY);
    }

    v = table.getValueAt(row, 1);

    if (v instanceof String) {
      String s = (String) v;
      if (s.indexOf('(') != -1) {
        custom.setForeground(Color.RED);
      }
    }
  }
}
