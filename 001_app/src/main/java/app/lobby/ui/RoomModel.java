package app.lobby.ui;

import javax.swing.ListModel;

import alnovo.state.GameInfo;
import app.model.list.ObservableList;
import app.protocol.IndexedValueMessage;

/**
 * Redovi sa informacijama o igri, sortirani po indeksu; prazna vrednost brise red.
 */
public class RoomModel extends ObservableList<GameInfo> {
	
	public ListModel<GameInfo> listModel() {
		return getModel();
	}
	
	/**
	 * Postavlja vrednost reda sa indeksom iz poruke.
	 */
	public void apply(IndexedValueMessage message) {
		// A null value counts as empty, so it deletes the row.
		GameInfo info = new GameInfo(message.index, message.value == null ? "" : message.value);
		lock();
		int i = 0;
		while (i < size() && get(i).index < info.index) i++;
		// Rows stay in ascending index order. An empty text for a missing row changes nothing; a
		// new text is inserted at its sorted place.
		if (i < size() && get(i).index == info.index) {
			if (info.text.isEmpty()) removeAt(i); else set(i, info);
		} else if (!info.text.isEmpty()) {
			insert(i, info);
		}
		unlock();
	}
	
	/**
	 * Ponovo prikazuje sve redove.
	 */
	public void reload() {
		lock();
		// Replaces all rows with the same rows so that the views draw them again.
		replaceAll(toArray(new GameInfo[size()]));
		unlock();
	}
	
	/**
	 * @return Tekst reda sa zadatim indeksom, ili null ako ga nema.
	 */
	public String getText(int index) {
		for (GameInfo info : this) {
			if (info.index == index) return info.text;
		}
		return null;
	}
}
