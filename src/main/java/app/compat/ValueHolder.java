package app.compat;

/**
 * Holds a single value that cannot be reassigned.
 */
public class ValueHolder {

	/**
	 * Final only fixes the reference; a mutable object held here can still change.
	 */
	private final Object value;

	public ValueHolder(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
