package com.views.Equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.pelvevex.globals.AppGlobals;

/**
 * A horizontal SeekBar drawn rotated. Width and height are swapped for measuring, sizing and
 * drawing, and touch progress comes from Y.
 */
public class VerticalSeekBar extends SeekBar {

    protected OnSeekBarChangeListener listener;
    protected int savedWidth, savedHeight, savedOldWidth, savedOldHeight;

	public VerticalSeekBar(Context context) {
		super(context);
	}

    /** @brief emulate vertical display, using rotate and delta translation */
    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 points the x axis upward, and translating by -height brings the track
        // back into view, so progress grows from bottom to top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    /** @brief emulate vertical display, using rotate on measure */
    @Override
    protected void onMeasure(int width, int height) {
    	try {
    		// The specs are swapped for the superclass and its result is swapped back, which gives
    		// the horizontal bar a vertical footprint.
    		super.onMeasure(height, width);
        	setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    	} catch(Throwable e) {
    		AppGlobals.logError(e);
    	}
    }

    /** @brief emulate vertical display, using rotate and fix dimension when size changed */
    @Override
    protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass gets the rotated size, so its track runs along this view's height.
        super.onSizeChanged(h, w, oldh, oldw);

        savedWidth   = w;
        savedHeight  = h;
        savedOldWidth = oldw;
        savedOldHeight = oldh;
    }

    /** @brief emulate vertical display, using rotate and override click event
     * instead of click event the use of motion event is used (stand for ruler emulation) */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		
        switch(event.getAction()) {
        	case MotionEvent.ACTION_DOWN:
        		setSelected(true);
        		setPressed(true);
            	if (listener != null)
                	listener.onStartTrackingTouch(this);
            	break;
        	case MotionEvent.ACTION_UP:
        		setSelected(false);
        		setPressed(false);
            	if (listener != null)
                	listener.onStopTrackingTouch(this);
            	break;
        	case MotionEvent.ACTION_MOVE:
        		// The top edge gives max and the bottom gives 0. With max 100, height 200 and y
        		// 50, the result is 75. Touches outside the view are clamped to the 0..max range.
        		int val = getMax() - (int)((getMax() * event.getY() / getHeight()));
        		val = Math.max(0, Math.min(getMax(), val));
        		super.setProgress(val);
        		
        		// Re-runs the rotated size handling so the thumb follows the new progress.
        		onSizeChanged(getWidth(), getHeight(), 0, 0);
            	if (listener != null)
                	listener.onProgressChanged(this, val, true);
        		break;
        	default:
                break;
        }

        // We handled the event.
        return true;
    }

    /** @brief emulate vertical display, using our listener */
    @Override
    public synchronized void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // The superclass never gets the listener. This class reports tracking and progress changes
        // itself.
        listener = l;
    }

    /** @brief emulate vertical display, using our listener */
    @Override
    public synchronized void setProgress(int progress) {
        if (progress >= 0)
        	super.setProgress(progress);
        else
        	super.setProgress(0);
        
        onSizeChanged(savedWidth, savedHeight, savedOldWidth, savedOldHeight);
        // The listener receives the requested progress, not the clamped value.
        if (listener != null)
            listener.onProgressChanged(this, progress, false);
    }
    
}
