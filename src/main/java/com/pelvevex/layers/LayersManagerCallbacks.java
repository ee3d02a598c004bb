/*
 * Gives the DialogCallbacks contract a layers-specific name without adding any methods;
 * LayersManagerDialog implements it and LayersManagerHost holds it.
 */
package com.pelvevex.layers;

import com.pelvevex.globals.DialogCallbacks;

public interface LayersManagerCallbacks extends DialogCallbacks {
}
