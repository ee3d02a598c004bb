/*
 * A Spinner that reports when its dropdown opens and closes: performClick marks it open and
 * notifies the listener, and the next window focus gain while it is open calls closeSpinner, which
 * clears the flag and reports the close.
 */
package com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class AQSSpinnerEx extends Spinner {
	/**
	 * True from a click until closeSpinner, so a focus gain without an earlier open reports
	 * nothing.
	 */
	private boolean clicked = false;
	private SpinnerEventsListener listener;

	public AQSSpinnerEx(Context context) {
		super(context);
	}

	public AQSSpinnerEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void closeSpinner() {
		clicked = false;
		if (listener != null) {
			listener.onSpinnerClosed();
		}
	}

	public boolean getClicked() {
		return clicked;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// the dropdown closing returns focus to the window
		if (getClicked() && hasFocus)
			closeSpinner();
	}

	@Override
	public boolean performClick() {
		clicked = true;
		if (listener != null) {
			listener.onSpinnerOpened();
		}
		return super.performClick();
	}

	public void setSpinnerEventsListener(SpinnerEventsListener onSpinnerEventsListener) {
		listener = onSpinnerEventsListener;
	}

	public interface SpinnerEventsListener {
		void onSpinnerOpened();

		void onSpinnerClosed();
	}
}
