/*
 * Holds the listener that subclasses report their loaded results to.
 */
package app.loader;

import app.listener.Listener;

public class BaseLoader<X extends Listener> {
	protected final X presenter;

	protected BaseLoader(X presenter) {
		super();
		this.presenter = presenter;
	}
}
