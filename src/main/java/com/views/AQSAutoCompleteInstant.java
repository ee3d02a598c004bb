package com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * AutoCompleteTextView whose list can be shown with any text, even none, so the whole list opens
 * as soon as the field takes focus.
 */
public class AQSAutoCompleteInstant extends AutoCompleteTextView {

	public AQSAutoCompleteInstant(Context context) {
		super(context);
	}

	public AQSAutoCompleteInstant(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean enoughToFilter() {
		return true;
	}
}
