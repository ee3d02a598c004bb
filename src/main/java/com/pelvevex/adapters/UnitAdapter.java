/*
 * Lists every constant of the app's CoordinateSystem enum as a spinner row, in declaration order.
 * getItem and getUnit hand back the coordinate-library system that each constant wraps. Each row
 * is built fresh in code as a RelativeLayout holding a padded, single-line TextView with the
 * constant's title resource.
 */
package com.pelvevex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.enums.CoordinateSystem;

public class UnitAdapter extends BaseAdapter{
	private Context context;
	private CoordinateSystem[] units;
	
	public UnitAdapter(Context context){
		this.context = context;
		this.units = CoordinateSystem.values();
	}
	
	/**
	 * Maps the enum constant at index to the library CoordinateSystem through getSystem; an index
	 * out of range throws.
	 */
	public com.teltevo.coordinate.CoordinateSystem getUnit(int index){
		return this.units[index].getSystem();
	}
		
	@Override
	public int getCount() {
		return this.units.length;
	}

	@Override
	public Object getItem(int pos) {
		return getUnit(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call builds a new row. If the padding lookup fails,
		// null is returned; a failure after the layout exists still returns the partly built
		// layout.
		View v = null;
	
		try{
			int padding = this.context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
			CoordinateSystem unit = units[position];
			RelativeLayout layout = null;
			TextView textView = null;
			
			layout = new RelativeLayout(context);
			v = layout;
			
			textView = new TextView(context);
			layout.addView(textView);
			
			textView.setPadding(padding, padding, padding, padding);
			textView.setText(unit.getTitleRes());
			textView.setSingleLine();
		}
		catch(Throwable e){
			AppGlobals.logError(e);
		}
		
		return v;
	}

}
