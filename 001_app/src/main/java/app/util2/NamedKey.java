/*
 * Key-label pair whose equality and hash use only key, so entries with the same key but different
 * labels match in sets and maps.
 */
package app.util2;

public class NamedKey {
	public String key;
	public String label;

	public NamedKey() {}
	public NamedKey(String key) {
		this.key = key;
	}
	public NamedKey(String key, String label) {
		this.key = key;
		this.label = label;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (!(obj instanceof NamedKey)) return false;
		return key.equals(((NamedKey) obj).key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}
}
