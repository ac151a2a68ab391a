package app.model.list;

public class MirrorList<T> extends DerivedList<T> {
	public MirrorList(ObservableList<T> src) {
		super(src);
		refresh();
	}
	
	@Override
	public void refresh() {
		if (source == null) {
			return;
		}
		lock2();
		source.lock2();
		replaceAll(source.toArray());
		source.unlock2();
		unlock2();
	}
}
