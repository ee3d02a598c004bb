/*
 * Draws a line graph of a float array across the full width, with fixed numeric labels along the
 * bottom and left edges and horizontal grid lines. Until setValues is called it shows 400 random
 * values between 0 and 1. onDraw plots the values first and then the labels, sharing one Paint
 * whose settings each label helper overwrites.
 */
package com.pelvevex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

public class GraphView extends View {

	/**
	 * Each value v is plotted h/2 + v*h/2 up from the bottom, so 0 sits at mid-height, 1 at the
	 * top and -1 at the bottom. The random defaults therefore fill only the upper half.
	 */
	float[] values;
	
	public GraphView(Context context) {
		super(context);
		init();
	}
	
	public GraphView(Context context, AttributeSet attributeSet){
		super(context,attributeSet);
		init();
	}
	
	private void init(){
		//create default values:
		values = new float[400];
		
		for(int i = 0; i < values.length;i++){
			values[i] = (float)Math.random();
		}
		
		this.isInEditMode();
		
		//set the rectangle:
		this.setBackgroundResource(AppResources.Drawable2.graph_background);
		
		//draw:
		this.invalidate();
	}
	
	private void drawBottomLabels(Canvas canvas, Paint paint){
		try{
			
			int[] labelValues = new int[]{-300,-200,-100, 0, 100, 200, 300};
			float w = (float)canvas.getWidth();
			float h = (float)canvas.getHeight();
			
			// The width is split into seven equal slots, one per label, with the baseline 50
			// pixels above the bottom. Each label is centred on its slot: a width of 700 gives
			// 100-pixel slots, so the first label is centred at x 50.
			float segment = w / (float)(7);
			float y = h - 50;
			float x = segment / 2;
			
			paint.setStrokeWidth(20);
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextSize(20);
			
			for(int i = 0; i < labelValues.length;i++){
				String str = String.valueOf(labelValues[i]);
				float textWidth = paint.measureText(str);
				float centerText = textWidth / 2;
				
				canvas.drawText(str, x + centerText, y, paint);		
				
				x += segment;
			}

		}
		catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	private void drawLeftLabels(Canvas canvas, Paint paint){
		
	
		int[] labelValues = new int[]{-100, -50, 0, 50, 100, 150, 200};
		
		
		paint.setStrokeWidth(0);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(20);
		
		// The height minus the 50 pixels kept for the bottom labels is cut into seven bands. Only
		// the first six labels are drawn, each at a band boundary, with a grid line from x 70 to
		// the right edge.
		float h = (float)canvas.getHeight() - 50;
		float w = (float)canvas.getWidth();
		
		float centerLine = h / labelValues.length;
		float x = 0;
		float marginLeft = 70; 
		
		for(int i = 1;i < labelValues.length;i++){
			String str = String.valueOf(labelValues[i - 1]);
			float y = h - i * centerLine;
			
			canvas.drawText(str, x, y + 10, paint);
			canvas.drawLine(marginLeft, y, w, y , paint);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas){

		super.onDraw(canvas);

		float h,h2,x,from,to;
		Paint paint = new Paint();

		if(values != null && values.length > 0){
			paint.setAntiAlias(true);
			paint.setColor(ContextCompat.getColor(this.getContext(), AppResources.Color2.graph_line));
			paint.setStrokeWidth(8);

			h = (float)canvas.getHeight();
			h2 = h / 2;
			x = 0;

			//get the width of each value in the array:
			float w = (float)canvas.getWidth() / (float)(values.length - 1);

			from = h2 +  (values[0] * h2);
			
			for(int i = 0;i < values.length -1;i++){

				to = h2 + (values[i + 1] * h2);
				
				canvas.drawLine(x , h - from , x + w , h - to, paint);
				
				x += w;
				from = to;
			}
		}

		//draw labels:
		this.drawBottomLabels(canvas, paint);
		this.drawLeftLabels(canvas, paint);
	}

	/**
	 * Stores the given array itself; a null or empty array skips the line but the labels are still
	 * drawn.
	 */
	public void setValues(float[] values){
		this.values = values;
		this.invalidate();
	}
}
