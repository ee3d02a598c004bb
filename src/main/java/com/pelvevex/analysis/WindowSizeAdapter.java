/*
 * Feeds a Spinner the analysis window sizes from an integer array resource, one row per size
 * showing the number as text, with drop-down rows drawn in black. findWindowIndex maps a frequency
 * step back to a position, and getWindowSize maps a position to its size.
 */
package com.pelvevex.analysis;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;

public class WindowSizeAdapter extends BaseAdapter{
    private Context context;
    private int[] windowSizes;

    public WindowSizeAdapter(Context context){
        super();

        this.context = context;
        windowSizes = this.context.getResources().getIntArray(R.array.analyze_window_sizes);
    }

    /**
     * Reuses convertView when given, else inflates the spinner row; if no inflater is available it
     * returns null.
     */
    private View createView(int i, View convertView, ViewGroup viewGroup, boolean isDropDown){
        LinearLayout view = null;

        try{
            final int padding = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_medium);

            if( convertView == null ){
                LayoutInflater inflater = (LayoutInflater)context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if( inflater != null ){
                    view = (LinearLayout) inflater.inflate(R.layout.spinner_item, viewGroup, false);
                }
            } else view = (LinearLayout) convertView;

            if(view != null){
                TextView textView = (TextView) view.findViewById(R.id.spinnerItemTextView);
                textView.setText(String.valueOf(windowSizes[i]));
                if(isDropDown){
                    textView.setTextColor(Color.BLACK);
                }
            }
        } catch( Throwable thr ){ AppGlobals.logError(thr); }

        return view;
    }

    /**
     * Returns the first index i whose size is at least the step and whose next size is above it,
     * picking i or i+1 by the smaller ratio; for ascending sizes that is the first size at or
     * above the step. E.g. sizes 2, 4, 8 and a step of 3: 2/3 is skipped, then 4/3 and 8/3 give
     * index 1. If every size is below the step, 0 is returned.
     */
    public int findWindowIndex( double windowSizeInHz ){
        int result = 0;

        try{
            for(int i = 0; i < windowSizes.length; ++i){
                double step1 = (float) windowSizes[i] / (float) windowSizeInHz;
                if(step1 >= (double)1){
                    // The last size has no next one to compare with.
                    if(i + 1 == windowSizes.length) return i;
                    double step2 = (float) windowSizes[i + 1] / (float) windowSizeInHz;
                    // When the next size does not exceed the step, the loop moves on to the next
                    // index.
                    if(step2 > (double)1){
                        if(step1 < step2){
                            result = i;
                        } else result = i + 1;
                        return result;
                    }
                }
            }
        } catch(Throwable thr){ AppGlobals.logError(thr); }

        return result;
    }

    public Integer getWindowSize( int i ){
        return windowSizes[i];
    }

    @Override
    public int getCount(){
        return windowSizes.length;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup viewGroup){
        return createView(position, view, viewGroup, true);
    }

    @Override
    public Object getItem(int i){
        return getWindowSize(i);
    }

    @Override
    public long getItemId(int i){
        // Positions double as ids.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup){
        return createView(position, view, viewGroup, false);
    }
}
