/*
 * A RadioGroup that, once inflated, gives its first child a left-end background, the last a
 * right-end one and those between a middle one; a single child gets a standalone background and an
 * empty group is left alone.
 */
package com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.pelvevex.R;

public class SegmentedRadioGroup extends RadioGroup  {

    public SegmentedRadioGroup(Context context) {
        super(context);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateBackgrounds(){
        int childCount = super.getChildCount();
        if(childCount > 1){
            super.getChildAt(0).setBackgroundResource(R.drawable.style_segmented_radio_left);

            for(int i = 1; i < childCount - 1; i++){
                super.getChildAt(i).setBackgroundResource(R.drawable.style_segmented_radio_middle);
            }

            super.getChildAt(childCount - 1).setBackgroundResource(R.drawable.style_segmented_radio_right);
        }else if(childCount == 1){
            super.getChildAt(0).setBackgroundResource(R.drawable.style_segmented_radio_button);
        }
    }

    /**
     * Backgrounds are set only here, so children added after inflation keep whatever background
     * they have.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.updateBackgrounds()
        ;
    }


}
