/*
 * Shows a borderless, top-anchored dialog holding a MultiCircleProgressBar that runs a timed
 * sampling and then reports whether it was canceled. newInstance stores the duration and both
 * progress values in the arguments bundle. onViewCreated reads them back and wires the bar's
 * finish callback. onStart starts sampling with the duration read there, and onDismiss stops it.
 * The caller's listener hears the result before the dialog dismisses itself.
 */
package com.pelvevex;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelvevex.globals.AppGlobals;
import com.views.MultiCircleProgressBar;

public class SamplingDialogFragment extends DialogFragment {
	public interface OnSamplingFinishedListener {
		public void onFinished(boolean canceled);
	}

    /**
     * Duration and progress values go into the arguments. The listener and message are plain
     * fields set here.
     */
    public static SamplingDialogFragment newInstance(OnSamplingFinishedListener listener,int nDuration, String message, int initialProgress, int finalProgress) {
    	SamplingDialogFragment fragment = new SamplingDialogFragment();
    	Bundle args;
    	
    	fragment.listener = listener;
    	fragment.message = message;
    	fragment.initialProgress = initialProgress;
    	args = new Bundle();
    	
    	args.putInt("duration", nDuration);
    	args.putInt("initialProgress", initialProgress);
    	args.putInt("finalProgress", finalProgress);
    	fragment.setArguments(args);
    	fragment.finalProgress = finalProgress;
    	
    	return fragment;
    }

    private OnSamplingFinishedListener listener;
    private MultiCircleProgressBar progressBar;
    private int duration;
    private String message;
    private int initialProgress;
    private int finalProgress;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		try {
			// The title feature has to be requested here, before the dialog's content is set, or
			// the request throws; failures in this block are only logged, so the layout still
			// inflates.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			// Returning true consumes every key event, including Back, so together with
			// setCancelable(false) in onStart the user cannot leave by keys.
			getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});
			
			Window window = getDialog().getWindow();
		    WindowManager.LayoutParams windowParams = window.getAttributes();
		    
		    windowParams.gravity = Gravity.TOP;
		    // Clearing FLAG_DIM_BEHIND keeps the screen behind the dialog undimmed.
		    windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;		    
		    window.setAttributes(windowParams);
    	} catch (Throwable t) {
			AppGlobals.logError(t);
		}
        
        return inflater.inflate(R.layout.layout_sampling_dialog, container, false);
    }
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		try {
			// Stops the bar's sampling whenever the dialog is dismissed, whatever closed it.
			progressBar.stopSampling();
		} catch (Throwable t) {
    		AppGlobals.logError(t);
    	}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		try {
			getDialog().setCancelable(false);
			progressBar.startSampling(duration);
		} catch (Throwable t) {
    		AppGlobals.logError(t);
    	}
	}
	
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		progressBar = (MultiCircleProgressBar)view.findViewById(R.id.myProgressBarSampling);
		
		// Argument values win; the fields set in newInstance are only the fallback when a key is
		// missing.
		initialProgress = getArguments().getInt("initialProgress", initialProgress);
		finalProgress = getArguments().getInt("finalProgress", finalProgress);
		progressBar.setProgressColorResource(initialProgress);
		progressBar.setCircleCount(finalProgress);

		progressBar.setListener(new MultiCircleProgressBar.SamplingListener() {
			@Override
			public void onSamplingFinished(boolean canceled) {
				try {
					if (listener != null) {
						listener.onFinished(canceled);
					}

					// The dialog closes itself when it is visible.
					if (isVisible()) {
						dismissAllowingStateLoss();
					}
				} catch (Throwable t) {
		    		AppGlobals.logError(t);
		    	}
			}
		});
		
		// Read here so it is set before onStart passes it to startSampling; without the key the
		// duration defaults to 5.
		duration = getArguments().getInt("duration", 5);
    }
}
