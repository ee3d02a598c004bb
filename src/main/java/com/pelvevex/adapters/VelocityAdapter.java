/*
 * Presents CustomVelocity entries in a spinner or auto-complete field, showing names and values
 * converted from meters into the selected DistanceUnit. The full list lives in items. A Filter
 * narrows it into filteredItems by matching typed text against each converted value formatted with
 * two decimals. getCount, getVelocity and both view methods read filteredItems once a filter has
 * published results, and fall back to items otherwise. When dropDown is set, getView delegates to
 * getDropDownView, so the closed field also shows both name and value.
 */
package com.pelvevex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltevo.velocity.CustomVelocity;
import com.teltevo.velocity.Velocity;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.enums.DistanceUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VelocityAdapter extends BaseAdapter implements Filterable {

	private DistanceUnit unit = DistanceUnit.METER;
	private List<CustomVelocity> items;
	/**
	 * Null until the filter first publishes. After that it holds the last filter result, which is
	 * the items list object itself when the constraint was empty.
	 */
	private List<CustomVelocity> filteredItems;
	private Filter filter;
	/**
	 * Fixed in the constructor; when true, the closed view reuses the two-line drop-down row
	 * instead of the name-only row.
	 */
	private boolean dropDown = false;

	private Context context;

	public VelocityAdapter(Context context, List<CustomVelocity> items, boolean drdwn) {

		dropDown = drdwn;
		this.context = context;
		this.items = items;

		filter = new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = null;
				String value = null;
				List<CustomVelocity> matchingItems = null;

				try {
					
					results = new FilterResults();

					// When items is null, the results carry no values, so publishResults sets
					// filteredItems to null and the adapter falls back to items.
					if (VelocityAdapter.this.items != null) {

						// check input:
						if (constraint == null || constraint.length() <= 0) {

							// copy all input to results:
							results.values = VelocityAdapter.this.items;
							results.count = VelocityAdapter.this.items.size();
						} else {

							// get the string:
							value = constraint.toString();

							if (value != null) {

								// check it against all items:
								matchingItems = new ArrayList<CustomVelocity>();

								for (CustomVelocity item : VelocityAdapter.this.items) {

									// Locale.US keeps the separator a dot. An entry whose
									// converted value is 1.5 formats as "1.50" and matches "1",
									// "1.5" and "1.50", but not "1.05". The same entry matches
									// other prefixes after setUnit changes the unit.
									String itemValue = String.format(Locale.US, "%.2f", unit.convertFromMeters(item.getValue()));

									if (itemValue.startsWith(value)) {
										matchingItems.add(item);
									}
								}

								results.values = matchingItems;
								results.count = matchingItems.size();
							}
						}

					}
				}
				catch (Throwable e) {
					AppGlobals.logError(e);
				}

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				try {
					// A null results.values resets filteredItems to null, returning the adapter to
					// the unfiltered items.
					filteredItems = (List<CustomVelocity>) results.values;
					notifyDataSetChanged();
				} catch (Throwable e) {
					AppGlobals.logError(e);
				}
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {

				// Starts from the default string so the field still gets text if resultValue is
				// not a Velocity. The chosen entry is then written in the same two-decimal US
				// format the filter matches, so filtering again on that text keeps the entry.
				CharSequence value = super.convertResultToString(resultValue);

				try {
					Velocity item = (Velocity) resultValue;

					value = String.format(Locale.US, "%.2f", unit.convertFromMeters(item.getValue()));
				} catch (Throwable e) {
					AppGlobals.logError(e);
				}

				return value;
			}
		};
	}

	/**
	 * Searches items, not filteredItems, using equals, so the index refers to the unfiltered list.
	 * Returns -1 when there is no match or items is null.
	 */
	public int indexOfVelocity(Velocity velocity) {
		
		int index = -1;
		
		try{
			if(items != null){
				for (int i = 0; i < items.size(); i++) {
					
					if (items.get(i).equals(velocity)) {
						index = i;
						break;
					}
				}
			}
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
		
		return index;
	}

	/**
	 * An empty filter result is treated like no filter and the index is read from items, while
	 * getCount reports 0 in that case. Returns null when both lists are null or empty.
	 */
	public Velocity getVelocity(int index) {

		Velocity velocity = null;

		if (filteredItems != null && !filteredItems.isEmpty())
			velocity = filteredItems.get(index);
		else if(items != null && !items.isEmpty())
			velocity = items.get(index);

		return velocity;
	}

	/**
	 * Takes effect on the next draw or filter pass; it does not call notifyDataSetChanged.
	 */
	public void setUnit(DistanceUnit unit) {
		this.unit = unit;
	}

	/**
	 * Replaces only the full list; filteredItems keeps the previous filter result until the filter
	 * runs again.
	 */
	public void setItems(List<CustomVelocity> items) {
		try {
			this.items = items;
			notifyDataSetChanged();
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

	@Override
	public int getCount() {

		int count = 0;

		if(filteredItems != null)
			count = filteredItems.size();
		else if(items != null)
			count = items.size();

		return count;
	}

	@Override
	public View getDropDownView(int pos, View v, ViewGroup parent) {

		LinearLayout layout = null;
		LayoutInflater layoutInflater = null;
		String unitType = null;

		try {
			layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (v == null) {
				int layouyId = R.layout.velocity_spinner_item;
				layout = (LinearLayout) layoutInflater.inflate(layouyId, parent, false);
			} else {
				layout = (LinearLayout) v;
			}

			Velocity velocity;
			
			if (filteredItems != null && !filteredItems.isEmpty())
				velocity = filteredItems.get(pos);
			else
				velocity = items.get(pos);

			TextView nameTextView = (TextView) layout.findViewById(R.id.spinnerItemVelocityNameTextView);
			TextView valueTextView = (TextView) layout.findViewById(R.id.spinnerItemVelocityValueTextView);

			nameTextView.setSingleLine();
			nameTextView.setText(velocity.getName());

			unitType = this.context.getString(unit.velocityTitleRes);
			// Uses the default locale rather than Locale.US, so the decimal separator here can
			// differ from the one the filter matches against.
			valueTextView.setText(String.format("%.2f [%s]", unit.convertFromMeters(velocity.getValue()), unitType));

		} catch (Throwable e) {
			AppGlobals.logError(e);
		}

		return layout;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public Object getItem(int pos) {
		return getVelocity(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {

		LinearLayout layout = null;
		LayoutInflater layoutInflater = null;
		Velocity velocity;

		try {

			if (dropDown) {
				layout = (LinearLayout) getDropDownView(pos, v, parent);
			} else {

				if (v == null) {
					layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					layout = (LinearLayout) layoutInflater.inflate(R.layout.spinner_item, parent, false);
				} else {
					layout = (LinearLayout) v;
				}

				if (filteredItems != null && !filteredItems.isEmpty())
					velocity = filteredItems.get(pos);
				else
					velocity= items.get(pos);
				
				TextView textView = (TextView) layout.findViewById(R.id.spinnerItemTextView);
				textView.setText(velocity.getName());
			}
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
		return layout;
	}
}
