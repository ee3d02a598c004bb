/*
 * Feeds a spinner with the entries of the shared static array PipeType.m_acPipeType and shows each
 * entry's display name. getView and getDropDownView both go through createView. createView picks a
 * layout and text view id by whether the drop-down list is being drawn, reuses the passed-in row
 * or inflates a new one, and then sets the name. getCount reads the array length on each call, so
 * positions and count follow whatever the array holds at that moment.
 */
package com.pelvevex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltevo.pipe.PipeType;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;

public class PipeTypeAdapter extends BaseAdapter {

	private Context context;
	private boolean dirty = false;

	public PipeTypeAdapter(Context context) {

		this.context = context;
	}

	public void setDirty(boolean dirty) {
	}

	/**
	 * Any failure, such as a recycled row that is not a LinearLayout or a position outside the
	 * array, is logged, and the layout reached so far is returned. That layout is null if
	 * inflating failed.
	 */
	private View createView(int pos, View v, ViewGroup parent, boolean dropDown) {

		LinearLayout layout = null;
		PipeType pipeType;
		TextView pipeTypeTextView;
		int id;
		
		//select proper id:
		if(dropDown)
			id = R.id.spinnerItemTextView;
		else
			id = R.id.spinnerItemPipeNameTextView;

		try {
			if (v == null) {
				int layoutId;
				
				if(dropDown)
					layoutId = R.layout.drop_down_spinner_item;
				else
					layoutId = R.layout.pipe_type_spinner_item;
				
				LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layout = (LinearLayout) layoutInflater.inflate(layoutId, parent, false);
			} else {
				layout = (LinearLayout) v;
			}

			pipeType = PipeType.m_acPipeType[pos];
			pipeTypeTextView = (TextView) layout.findViewById(id);
			pipeTypeTextView.setText(pipeType.m_tDisplayName);
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}

		return layout;
	}

	/**
	 * Matches on m_nId rather than by reference and returns the first index whose id is equal. A
	 * miss, or a null pipeType, also yields 0, the same result as a match at the first entry.
	 */
	public int indexOfPipeType(PipeType pipeType) {

		int index = 0;

		try {
			PipeType[] types = PipeType.m_acPipeType;
			
			for(int i = 0; i < types.length; i++){
				if(types[i].m_nId == pipeType.m_nId){
					index = i;
					break;
				}				
			}
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}

		return index;
	}

	public PipeType getPipeType(int pos) {
		return PipeType.m_acPipeType[pos];
	}

	@Override
	public int getCount() {

		int count = PipeType.m_acPipeType.length;
		return count;
	}

	@Override
	public Object getItem(int pos) {
		return getPipeType(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		return createView(pos, v, parent, false);
	}

	/**
	 * Override for spinner items. 
	 */
	@Override
	public View getDropDownView(int pos, View v, ViewGroup parent){
		return createView(pos, v, parent, true);
	}
}
