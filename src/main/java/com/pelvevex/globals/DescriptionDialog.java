/*
 * Shows a message dialog with a title and up to two optional buttons, all taken from string
 * resource ids given to newInstance. Each id is kept both in a field and in the fragment's
 * arguments bundle. onStart reads the bundle back, so the text survives when the framework
 * rebuilds the fragment from its arguments. The views are looked up in onViewCreated, which runs
 * before onStart fills them. A button appears only when its text id is above zero, and a click on
 * either button runs its listener and then dismisses the dialog.
 */
package com.pelvevex.globals;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelvevex.R;

public class DescriptionDialog extends DialogFragment implements View.OnClickListener {

	// Private members
	private TextView titleView;
	private TextView messageView;
	private Button positiveButton;
	private Button negativeButton;
	
	private View.OnClickListener positiveListener;
	private View.OnClickListener negativeListener;
	
	private int titleResId;
	private int messageResId;
	private int positiveTextResId = 0;
	private int negativeTextResId = 0;
	
	/**
	 * Creates a new instance of a dialog displaying the correct message and title.
	 * @param titleResId
	 * @param messageResId
	 */
	public static DescriptionDialog newInstance(int titleResId, int messageResId) {
		// If building the dialog fails, the error is logged and the method returns null or a
		// half-set dialog, so callers have to allow for null.
		DescriptionDialog ret = null;
		
		try {
			ret = new DescriptionDialog();
			Bundle args = new Bundle();
			// These keys must match the ones onStart reads; the framework keeps the arguments
			// bundle when it rebuilds the fragment, but the fields set below are lost.
			args.putInt("titleResId", titleResId);
			args.putInt("messageResId", messageResId);
			ret.setArguments(args);
			ret.titleResId = titleResId;
			ret.messageResId = messageResId;
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
		
		return ret;
	}
	
	
	public DescriptionDialog() {
	}
	
	public void setPositiveTextRes(int resId) {
		try {
			positiveTextResId = resId;
			// A dialog made with the plain constructor has no arguments, so the id then lives only
			// in the field.
			if (getArguments() != null)
				getArguments().putInt("positiveTextResId", resId);
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}
	
	public void setPositiveListener(View.OnClickListener listener) {
		try {
			// Listeners are kept only in fields, not in the bundle.
			positiveListener = listener;
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

	public void setNegativeTextRes(int resId) {
		try {
			negativeTextResId = resId;
			if (getArguments() != null)
				getArguments().putInt("negativeTextResId", resId);
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}
	
	public void setNegativeListener(View.OnClickListener listener) {
		try {
			negativeListener = listener;
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}
	

	@Override
	public void onClick(View v) {

		try {
			
			// A click from any other view skips both listeners but still dismisses the dialog.
			switch(v.getId()) {
			case R.id.buttonDescriptionDialogPositive:
				if (positiveListener != null)
					positiveListener.onClick(v);
				
				break;
				
			case R.id.buttonDescriptionDialogNegative:
				if (negativeListener != null)
					negativeListener.onClick(v);

				break;
			}
			
			// dismissAllowingStateLoss avoids the exception that a plain dismiss throws once the
			// activity state has been saved.
			this.dismissAllowingStateLoss();
			
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
		
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Hide the dialog title
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		// The no-title feature is requested before the content view exists, which requestFeature
		// needs.
		return inflater.inflate(R.layout.description_dialog, container, false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		try {
			
			Bundle args = getArguments();
			if (args != null) {
				// Each field is also the default, so a key missing from the bundle keeps the
				// field's value; for example, with no positiveTextResId key the value stays 0.
				titleResId = args.getInt("titleResId", titleResId);
				messageResId = args.getInt("messageResId", messageResId);
				positiveTextResId = args.getInt("positiveTextResId", positiveTextResId);
				negativeTextResId = args.getInt("negativeTextResId", negativeTextResId);
			}
			
			// If onViewCreated did not find these views, this throws; the catch logs the error and
			// the dialog stays empty.
			titleView.setText(titleResId);
			messageView.setText(messageResId);
			
			// At the default of 0 no button is set up, and its visibility stays as the layout
			// declares it.
			if (positiveTextResId > 0) {
				positiveButton.setVisibility( View.VISIBLE );
				positiveButton.setText(positiveTextResId);
				positiveButton.setOnClickListener(this);
			}
			
			if (negativeTextResId > 0) {
				negativeButton.setVisibility( View.VISIBLE );
				negativeButton.setText(negativeTextResId);
				negativeButton.setOnClickListener(this);
			}
			
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			// Runs before onStart, which needs these four fields to be set.
			titleView = (TextView) view.findViewById(R.id.textViewDescriptionTitle);
			messageView = (TextView) view.findViewById(R.id.textViewDescriptionText);
			
			positiveButton = (Button) view.findViewById(R.id.buttonDescriptionDialogPositive);
			negativeButton = (Button) view.findViewById(R.id.buttonDescriptionDialogNegative);
			
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}
}
