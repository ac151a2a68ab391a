/*
 * Observable list of member nicks tied to a member property key. addName skips a nick already
 * present, and it and removeName make their edits under the list's lock. saveToServer sends the
 * whole list as one comma-joined value under that key.
 */
package app.ui2;

import app.model.list.ObservableList;
import app.ui.App;
import app.util2.Values;

public class NameList extends ObservableList<String> {
  private String settingKey;

  public NameList(String changeKey) {
    this.settingKey = changeKey;
  }

  public String lookup(String s) {
    int index = indexOf(s);
    return (index != -1) ? get(index) : null;
  }

  public void saveToServer() {
    String list = Values.joinCommas(toArray(new String[this.size()]));
    App.sendCommand("/setmemberprop " + settingKey + " " + list);
  }

  public boolean addName(String nick) {
    lock();
    if (indexOf(nick) == -1)
      add(nick);
    unlock();
    return true;
  }

  public boolean removeName(String nick) {
    lock();
    int index = indexOf(nick);
    removeAt(index);
    unlock();
    return true;
  }
}
