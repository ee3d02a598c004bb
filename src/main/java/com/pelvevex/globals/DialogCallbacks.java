/*
 * Callbacks a layer dialog provides: switching layers by id or name, refreshing, and reporting its
 * selection and state.
 */
package com.pelvevex.globals;

public interface DialogCallbacks extends Countable {
	void setLayerState(int layerId, boolean visible, boolean drawNow);
	void setLayerStateByName(String layerName, boolean visible, boolean drawNow);
	Object getSelection();
	void refresh();
	boolean isShown();
	boolean isChecked();
}
