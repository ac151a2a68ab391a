/*
 * Mutable single-value box whose public field callers read and replace directly.
 */
package app.util2;

public class Holder<T> {
	public T value;

	public Holder(T value){
		this.value = value;
	}
}
