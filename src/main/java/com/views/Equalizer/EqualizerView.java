/*
 * Draws a row of vertical level meters, one per entry of a string-array resource named in the
 * view's XML attributes. The view width is split into equal columns, one EqualizerBar per column.
 * setValues and setValuesWithPeaks store the numbers in the bars and post an invalidate, and
 * onDraw then asks each bar to paint its label, stacked segments coloured green, yellow and red by
 * height, an optional magenta peak marker and an optional numeric value. Without that resource,
 * labels and bars stay null, so the setters need it to be present.
 */
package com.views.Equalizer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvevex.R;

public class EqualizerView extends View {
	
	private String[] labels;
	private EqualizerBar[] bars;
	
    private static class EqualizerBar {
    	
    	private String label;
    	/**
    	 * Each drawn segment stands for rectWeight units of this value.
    	 */
    	private double value;	// amount to show
    	private int columnCount;
    	/**
    	 * When it is 0, draw derives it from the canvas height.
    	 */
    	private int max;			// maximal number of segments to show
    	private double gain;
    	private boolean showValue = false;
    	
    	private int yellowLimit;
    	private int greenLimit;
    	private double peak = -1;	// top value maker. negative value means its not used.
    	private int textSize = 40;
    	/**
    	 * Also used by draw as the pixel step per segment: each step is 10 px, of which 8 px are
    	 * filled and 2 px are the gap.
    	 */
    	private int segmentCount = 10;
    	
    	private int rectWeight = 40; // each segment covers this part of the original value
    	private int gap = 2;  // gap between segments
    	
    	private boolean displayMode = false;
    	
    	
    	public EqualizerBar(String label, int columnCount, int max) {
    		this.label = label;
    		this.columnCount = columnCount;
    		setMax2(max);
    	}
    	
    	/**
    	 * Integer thirds: with max 30, segments 0 to 9 are green, 10 to 19 yellow and 20 to 29
    	 * red.
    	 */
    	public void setMax2(int max) {
    		this.max = max;
    		this.greenLimit = max / 3;
    		this.yellowLimit = 2 * this.greenLimit;
    	}
    	
    	
    	public void setValueAndPeak(int value, int peak) {
    		this.value = value;
    		this.peak = peak;
    	}
    	public void setValue(float value) {
    		this.value = value;
    	}
    	public void draw(Canvas canvas, float left, float right) {
      	  Paint paint = new Paint();

      	  if(max == 0) {
      		  // A canvas 800 px high gives room for 80 segments.
      		  setMax2(canvas.getHeight() / segmentCount);
      	  }

      	  int middleWidth = (canvas.getWidth()/ columnCount);
      	  int bottom = canvas.getHeight();
      	  int y = bottom - 6* gap;

      	  //Draw Label
	      paint.setColor(Color.BLUE);
	      paint.setFakeBoldText(true);
	      paint.setTextSize(textSize);
	      
	      float labelWidth = paint.measureText(label);
	      // The label is right-aligned so that its right edge sits at left plus one column width.
	      canvas.drawText(label, left + middleWidth - labelWidth, y, paint);
	      
      	  // Segments stack upward from just above the label, gap plus textSize, which is 42 px
      	  // higher.
      	  y -= gap + textSize;
      	  
      	  double currentMaxValue = value / rectWeight;
      	  // Value 125 with rectWeight 40 gives 3.125, so segments 0 to 3 are drawn, four in all,
      	  // and never more than max.
      	  for (int currentStart = 0;  (currentStart < max) && ((currentStart) < currentMaxValue) ; currentStart++ ) {
      		  int startColor = y - segmentCount + gap;
      		  // Set colors
      		  if ( currentStart < greenLimit ) 
      			  paint.setColor(Color.GREEN);
      		  else if ( currentStart < yellowLimit) 
      			  paint.setColor(Color.YELLOW);
      		  else 
      			  paint.setColor(Color.RED);

      		  canvas.drawRect(left, startColor, right, y, paint);
      		  y = startColor - gap;
      	  }

      	  if (peak > -1) {
      		  // Integer division gives 4 units per pixel with the defaults, so a peak of 200 sits
      		  // 50 px above the bar base, matching 10 px per 40 units.
      		  double extraHight = peak / (rectWeight / segmentCount);
      		  
      		  int peakY = (int)(bottom - 6 * gap - gap - textSize - extraHight);
      		  // Clamps the marker to the top of a full bar of max segments.
      		  peakY = Math.max(bottom - 6 * gap - gap - textSize - max * segmentCount,  peakY);  // Maker cannot be out of the bar!
      		  
      		  paint.setColor(Color.MAGENTA);
      		  canvas.drawRect(left, peakY - 10, right, peakY, paint);
      	  }
      	  
      	  if ((showValue) && (value > 0)) {
      		  paint.setColor(Color.BLACK);  
      		  paint.setTextSize(30);
      		  // The rounded value is written at the bar base.
      		  canvas.drawText(String.valueOf(Math.round(value)), left, bottom - 6 * gap - gap - textSize, paint);
      	  }
      	  
      		  
    	} // end of Draw    
    	
    	public void setGain2(double gain) {
    		this.gain = Math.pow(2, gain);
    	}


    	public void setDisplayMode2(boolean displayMode) {
    		this.displayMode = displayMode;
    	}
    	
    	public void setShowValue2(boolean showValue) {
    		this.showValue = showValue;
    	}
    	
	} // end of Bar
    
	public EqualizerView(Context context, AttributeSet attrs) {
		  super(context, attrs);
		 
		  if (!isInEditMode()) {
			  TypedArray a = context.getTheme().obtainStyledAttributes(attrs,R.styleable.EqualizerView,0,0);
			  try {
				  // Index 0 is the string-array resource and index 1 the segment count; 0 means no
				  // resource and leaves the view empty.
				  int initialValues = a.getResourceId(0, 0);

				  if ((initialValues != 0) && (!isInEditMode())) {
					  int max = a.getInt(1, 100);
					  labels = getResources().getStringArray(initialValues);
	    			  bars = new EqualizerBar[labels.length];
	    			  
	    			  for(int i=0; i < bars.length; i++ )
	    				  bars[i] = new EqualizerBar(labels[i], labels.length, max);
				  }
				    
			  } finally {
			        a.recycle();
		      }
		  }
	      
	 }		

	
	/**
	 * Both arrays must be at least as long as bars.
	 */
	private void applyValues(int[] o, int[] peaks) {

		for (int i = 0; i < bars.length; i++)
			bars[i].setValueAndPeak(o[i], peaks[i]);
		
		post(redrawTask);
	}

	/**
	 * Updates only the first valuesToShow.length bars, and an array longer than bars throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setValues(int[] valuesToShow)
	{
		for (int i = 0; i < valuesToShow.length; i++)
			bars[i].setValue(valuesToShow[i]);
		
		post(redrawTask);
	}

	public void setValues(double[] values)
	{
        int[] o = new int[values.length];
        // Casting truncates toward zero, so 3.9 becomes 3.
        for (int i = 0; i < o.length; i++) { o[i] = (int)values[i]; }

        setValues(o);
	}

	public void setValuesWithPeaks(double[] values, double[] peaks) {
        int[] valuesInt = new int[values.length];
        // peaks must have at least as many entries as values.
        int[] peaksInt = new int[values.length];
        
        for (int i = 0; i < valuesInt.length; i++) {
        	valuesInt[i] = (int)values[i];
        	peaksInt[i] = (int)peaks[i]; 
        }
        
        applyValues(valuesInt, peaksInt);
        
	}

	/**
	 * Posted rather than called directly, so that invalidate runs from the view's message queue.
	 */
	private Runnable redrawTask = new Runnable() {
        public void run() {
            invalidate();
        }
    };

	public int getColumnsCount() {
		return bars.length;
	}

	public int getRectWeight() {
		// setRectWeight gives every bar the same weight, so the first bar's value stands for all
		// of them.
		return bars[0].rectWeight;
	}
 	  
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (labels != null) {
	      // A width of 600 with 3 bars gives 200 px columns, so bar 1 spans from 203 to 397,
	      // leaving 3 px on each side.
	      int middleWidth = canvas.getWidth()/ bars.length;
          int sides = 3; 
		  for(int i=0; i < labels.length; i++)
			  bars[i].draw(canvas, (i)*middleWidth+sides, (i)*middleWidth+middleWidth -sides);
		}
	} 	 
	 
	public void setDisplayMode(boolean displayMode) {
		for (EqualizerBar bar : bars)
			bar.setDisplayMode2(displayMode);
	}

	public void setGain(double gainRatio) {
		for (EqualizerBar bar : bars)
			bar.setGain2(gainRatio);
	}
	
	public void setMax(int newMax) {
		for (EqualizerBar bar : bars)
			bar.setMax2(newMax);
	}

	public void setRectWeight(int rectWeight) {
		for (EqualizerBar bar : bars)
			bar.rectWeight = rectWeight;
	}

	public void setShowValue(boolean showValue) {
		for (EqualizerBar bar : bars)
			bar.setShowValue2(showValue);
	}

}
