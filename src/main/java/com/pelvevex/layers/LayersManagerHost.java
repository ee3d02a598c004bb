/*
 * Holds a LayersManagerCallbacks in the public field host; LayersManagerDialog creates it with
 * itself and passes it to each row, and count always returns 0.
 */
package com.pelvevex.layers;

import com.pelvevex.globals.Countable;

public class LayersManagerHost implements Countable {
	
	public LayersManagerCallbacks host = null;
	
	public LayersManagerHost(LayersManagerCallbacks callbacks) {
		host = callbacks;
	}

	@Override
	public int count() {
		return 0;
	}
}
