/*
 * Backs an adapter view with every LocationProvider constant, each shown as a padded text row
 * built from its toString. getItem and getState return the constant at a position, so a selected
 * row maps straight back to its enum value.
 */
package com.pelvevex.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.rentatro.location.LocationProvider;

public class BluetoothStateAdapter extends BaseAdapter {
	
	
	private Context context;
	
	private LocationProvider[] states;
	
	
	public BluetoothStateAdapter(Context context){
		this.context = context;
		this.states = LocationProvider.values();
	}

	
	/**
	 * A new RelativeLayout and TextView are built on each call without using the passed view, and
	 * if building fails, null is returned after logging.
	 */
	private View createView(int position, View view, ViewGroup parent){
		
		RelativeLayout layout = null;
		
		try {
			layout = new RelativeLayout(context);
			TextView textView = new TextView(context);
			layout.addView(textView);
			
			// The one horizontal-margin dimension pads all four sides of the text.
			int margin = context.getResources().getDimensionPixelSize(
					R.dimen.activity_horizontal_margin);
			
			textView.setPadding(margin, margin, margin, margin);
			
			textView.setText(states[position].toString());
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
		
		return layout;
	}
	
	
	public LocationProvider getState(int position){
		return states[position];
	}
	
	
	@Override
	public int getCount() {
		return states.length;
	}

	@Override
	public View getDropDownView(int position, View view, ViewGroup parent) {
		return super.getDropDownView(position, view, parent);
	}

	@Override
	public Object getItem(int position) {
		return getState(position);
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		return createView(position, view, parent);
	}

}
