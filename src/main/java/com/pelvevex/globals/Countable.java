/*
 * Requires a single int-returning count(); AppState, DialogCallbacks and LayersManagerHost build
 * on it.
 */
package com.pelvevex.globals;

public interface Countable {
	int count();
}
