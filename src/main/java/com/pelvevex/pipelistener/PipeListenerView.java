/*
 * Declares the display calls made on the listener screen beyond DialogCallbacks: equalizer levels,
 * peaks, visibility and filters, earphone state, volume warning, save availability, and activate
 * or deactivate hooks. All but isSaveEnabled return an int status.
 */
package com.pelvevex.pipelistener;

import com.pelvevex.globals.DialogCallbacks;

public interface PipeListenerView extends DialogCallbacks {
    
    public int setBottomValues(double[] values);
    
    public int updateDisplay(double[] values, double[] peaks, double currentValue, boolean recording);
    
    public int setEqualizerVisible(boolean visible);
    
    public int applyEqualizerValues(double[] filters);
    
    public int setEarphoneChecked(boolean checked);
    
    public int showHighVolumeWarning();
    
    public int hideHighVolumeWarning();
    
    public int setSaveEnabled(final boolean enabled);
    
    public boolean isSaveEnabled();
    
    public int onActivate();
    
    public int onDeactivate();
}
