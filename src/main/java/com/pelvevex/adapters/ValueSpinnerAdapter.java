/*
 * Offers a fixed list of diameter values in a spinner, each shown in the diameter unit currently
 * held in the app-wide AppState. getView and getDropDownView both go through createView, which
 * reads the unit on every call. Because of that, changing the unit in AppState shows up the next
 * time rows are drawn. indexOfValue and getValue translate between stored values and spinner
 * positions.
 */
package com.pelvevex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.pelvevex.globals.enums.DiameterUnit;

public class ValueSpinnerAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Ascending literal list; each spinner position is an index into this array.
	 */
	private double[] values;

	public ValueSpinnerAdapter(Context context) {
		try {

			this.context = context;

			// initalize values.
			values = new double[] { 1, 1.25, 2, 2.5, 3, 4, 5, 6, 8, 10, 12, 16, 20, 30, 40, 50, 60, 70 };

		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

	/**
	 * The drop-down list uses the drop-down row layout and the closed spinner uses the plain row
	 * layout, but both are read through the same text view id.
	 */
	private View createView(int pos, View v, ViewGroup vg, boolean dropDown) {

		LinearLayout layout = null;
		AppGlobals appGlobal = AppGlobals.getInstance();
		AppState appState = appGlobal.getState();

		try {

			if (v == null) {

				int layoutId;
				if(dropDown)
					layoutId = R.layout.drop_down_spinner_item;
				else
					layoutId = R.layout.spinner_item;
					
				LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layout = (LinearLayout) layoutInflater.inflate(layoutId, vg, false);
			} else {
				layout = (LinearLayout) v;
			}

			TextView textView = (TextView) layout.findViewById(R.id.spinnerItemTextView);

			// get the currently selected diameter unit:
			DiameterUnit unit = appState.getDiameterUnit();

			// display the associated diameter value of 'pos' index, in the
			// selected units:
			textView.setText(String.format("%s%s", unit.format(this.values[pos]), this.context.getString(unit.titleRes)));
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}

		return layout;
	}

	/**
	 * Uses exact double equality, so only a value present in the list matches, such as 1.25.
	 * Anything else, for example 1.24999, returns -1, as does a failure.
	 */
	public int indexOfValue(double value) {
		int index = -1;

		try {
			for (int i = 0; i < values.length; i++) {
				if (values[i] == value) {
					index = i;
					break;
				}
			}
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}

		return index;
	}

	public Double getValue(int pos) {
		return values[pos];
	}

	@Override
	public int getCount() {
		return values.length;
	}

	@Override
	public Object getItem(int position) {
		return getValue(position);
	}

	@Override
	public long getItemId(int position) {
		// Truncates the value to its whole part, so 1 and 1.25 both get id 1, and 2 and 2.5 both
		// get id 2.
		return (long) values[position];
	}

	@Override
	public View getView(int pos, View v, ViewGroup vg) {

		View view = null;

		try {
			view = createView(pos, v, vg, false);
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}

		return view;
	}

	@Override
	public View getDropDownView(int pos, View v, ViewGroup vg) {

		View view = null;

		try {
			view = createView(pos, v, vg, true);
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}

		return view;
	}
}
