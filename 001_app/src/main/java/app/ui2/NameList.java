package app.ui2;

import app.model.list.ObservableList;
import app.ui.App;
import app.util2.Values;

public class NameList extends ObservableList<String> {
  private String settingKey;

  public NameList(String changeKey) {
    this.settingKey = changeKey;
  }

  public String lookup2(String s) {
    int index = indexOf(s);
    return (index != -1) ? get(index) : null;
  }

  public void saveToServer() {
    String list = Values.joinCommas(this.<String>toArray(new String[this.size()]));
    App.sendCommand("/setmemberprop " + settingKey + " " + list);
  }

  public boolean addName(String nick) {
    lock2();
    if (indexOf(nick) == -1)
      add(nick);
    unlock2();
    return true;
  }

  public boolean removeName(String nick) {
    lock2();
    int index = indexOf(nick);
    removeAt(index);
    unlock2();
    return true;
  }
}
