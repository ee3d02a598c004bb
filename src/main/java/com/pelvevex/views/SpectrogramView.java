/*
 * A View that draws a two-dimensional amplitude grid as a colour heatmap with labelled axes.
 * setData turns a byte grid indexed [x][y] into absolute int values, builds x and y label strings
 * from its offset arguments, finds the largest value and asks for a redraw. onDraw then draws the
 * x labels, the y labels and the cells, colouring each cell from a 256-entry palette indexed by
 * its value scaled against that largest value. Every constructor runs init, which builds the
 * palette and loads a 50 by 50 sample grid, so the view has data before any setData call. The
 * cells leave a 65-pixel strip on the left and a 50-pixel strip at the bottom for the labels.
 */
package com.pelvevex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpectrogramView extends View
{
	/**
	 * Indexed [x][y]: outer index is the column, inner the row counted from the bottom.
	 */
	private int[][] values = null;
	private int maxValue = Integer.MIN_VALUE;
	private int padding = 0;
	private int colorPalette[];

	private String[] xLabels;
	private String[] yLabels;
	/**
	 * Shared by all drawing steps; each step sets the alignment, color and text settings it relies
	 * on.
	 */
	private Paint paint = new Paint();
	public SpectrogramView(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
	{
		super(context, attrs, defStyle, defStyleRes);
		init();
	}

	public SpectrogramView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public SpectrogramView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public SpectrogramView(Context context)
	{
		super(context);
		init();
	}

	/**
	 * Maps index 0..255 through five linear bands, dark blue, blue to cyan, cyan to yellow, yellow
	 * to red, red to dark red; e.g. i=0 gives (0,0,127) and i=255 gives (127,0,0).
	 */
	private void buildColorPalette()
	{
		colorPalette = new int[256];
		for (int i = 0; i < 256; i++)
		{
			float ratio = (float) i / 255f;
			if (ratio < 0.125f)
			{
				colorPalette[i] = Color.argb(0xff, 0, 0, (int) ((0.5f + 0.5f * ratio / 0.125f) * 255.0f));
			}
			else if (ratio < 0.375f)
			{
				int g, b;
				g = (int) ((0.000000f + (ratio - 0.125f) / 0.250f) * 255.0f);
				b = (int)255.0f;
				colorPalette[i] = Color.argb(0xff, 0, g, b);
			}
			else if (ratio < 0.625f)
			{
				int r, g, b;
				ratio = (ratio - 0.375f) / 0.250f;
				r = (int) (ratio * 255.0f);
				g = 255;
				b = (int) ((1.0f - ratio) * 255.0f);
				colorPalette[i] = Color.argb(0xff, r, g, b);
			}
			else if (ratio < 0.875f)
			{
				int r, g, b;
				ratio = (ratio - 0.625f) / 0.250f;
				r = 255;
				g = (int) ((1.0f - ratio + 0.000000f) * 255.0f);
				b = 0;
				colorPalette[i] = Color.argb(0xff, r, g, b);
			}
			else
			{
				int r;
				ratio = (ratio - 0.875f) / 0.125f;
				r = (int) ((1.0f - 0.5f * ratio) * 255.0f);
				colorPalette[i] = Color.argb(0xff, r, 0, 0);
			}
		}
	}

	private void drawHeatmap(Canvas canvas)
	{
		float hDiff = (float) (canvas.getHeight() - 50);
		float wDiff = (float) (canvas.getWidth() - 65);
		// Example: a 550-pixel-high canvas gives hDiff 500, and 50 rows give hStep 10, so row 0
		// spans 490 to 500, just above the bottom strip.
		float hStep = hDiff / (float) values[0].length;
		float wStep = wDiff / (float) values.length;
		for (int x = 0; x < values.length; x++)
		{
			int[] yPoints = values[x];
			for (int y = 0; y < yPoints.length; y++)
			{
				// Values come from Math.abs on bytes, so they are 0 to 128; a value equal to
				// maxValue gives pos 255, the last palette entry.
				int pos = (int) (((float) yPoints[y] / (float) maxValue) * 255f);
				float X = 65 + (wStep * x);
				float Y = hDiff - y * hStep;
				paint.setColor(colorPalette[pos]);
				canvas.drawRect(X, Y - hStep, X + wStep, Y, paint);
			}
		}
	}

	private void drawXLabels(Canvas canvas, Paint paint)
	{
		try
		{
			if (xLabels != null)
			{
				final float w = canvas.getWidth();
				final float h = canvas.getHeight();
				float xLabelsDiff = (float) (w - 65f);
				float xStep = xLabelsDiff / ((float) 10f);
				// With 50 labels the interval is 5, so labels 0, 5, ..., 45 are drawn; fewer than
				// 20 labels draw every one.
				float xLabelsInterval = Math.max(1, xLabels.length / 10);
				paint.setColor(Color.BLACK);
				paint.setTextAlign(Align.RIGHT);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				paint.setTextSize(20f);
				for (int x = 0; x < xLabels.length; x++)
				{
					if ((x % xLabelsInterval) == 0)
					{
						String label = xLabels[x];
						float xDiff = ((float) x * ((float) w - 65f) / (float) xLabels.length);
						// Right-aligned at measureText plus the offset, so each label's left edge
						// starts at 65 + xDiff, with its baseline 25 pixels above the bottom.
						canvas.drawText(label, paint.measureText(label) + 65 + xDiff, (float) (h - 25), paint);
					}
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	private float drawYLabels(Canvas canvas, Paint paint)
	{
		paint.setStrokeWidth(0);
		paint.setColor(Color.BLACK);
		int length = yLabels.length;
		paint.setTextAlign(Align.LEFT);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(20f);
		// label every ninth of the rows, but at least every row
		int yLabelsInterval = Math.max(1, length / 9);
		float h = canvas.getHeight();
		float yStep = h / length;
		float maxLabelLength = 0;
		for (int y = 0; y < length; y++)
		{
			if ((y % yLabelsInterval) == 0 ) 
			{
				String label = yLabels[y];
				// Row 0 gets the largest baseline, so labels run bottom to top like the heatmap
				// rows.
				float fy = (h - 50) / length * ((length -1) - y);
				maxLabelLength = Math.max(paint.measureText(label), maxLabelLength);
				canvas.drawText(label, 0, fy, paint);
			}		
		}	
		// The width of the widest label drawn.
		return maxLabelLength;
	}

	private void init()
	{
		// The palette is built first because setData below triggers a redraw that indexes it.
		buildColorPalette();
		if (!isInEditMode())
		{			
		}
		int width = 50;
		int height = 50;
		byte[][] amplitudes = new byte[width][height];
		for (int x = 0; x < width; x++)
		{
			for (int y = 0; y < height; y++)
			{
				// x + y peaks at 98, within the byte range, so the sample grid has no wrapped
				// values; with all offsets 0 every x and y label becomes "0".
				amplitudes[x][y] = (byte)(x + y);
			}
		}
		System.out.println(Arrays.toString(amplitudes));
		setData(amplitudes, 0d, 0d, 0d, 0d, 1d);
		invalidate();
	}

	private void computeMaxValue()
	{
		// Reset before the scan; with null values it stays Integer.MIN_VALUE.
		this.maxValue = Integer.MIN_VALUE;
		if (values != null)
		{
			for (int[] level2 : values)
			{
				for (int y : level2)
				{
					if (y > maxValue)
					{
						maxValue = y;
					}
				}
			}
		}
	}

	public void setData(byte[][] data, double xStartOffset, double xEndOffset, double yOffsetRight, double yStartOffset, double yEndOffset)
	{
		// data must have at least one column; each column must have at least data[0].length
		// entries, and longer columns are cut to that length.
		values = new int[data.length][data[0].length];
		yLabels = new String[data[0].length];
		xLabels = new String[data.length];	
		for (int i = 0; i < data[0].length; i++)
		{
			List<Integer> xList = new ArrayList<Integer>();
			for (int j = 0; j < data.length; j++)
			{
				// The byte is widened to int before Math.abs, so -128 becomes 128 rather than
				// wrapping.
				xList.add(Integer.valueOf(Math.abs(data[j][i])));
				if (i == 0)
				{
					// Filled only on the first row pass; e.g. xStartOffset 10 and xEndOffset 4
					// give column 3 the label 10 + 2 * 3 = "16".
					xLabels[j] = String.valueOf(Math.round(xStartOffset + ((xEndOffset / 2) * j)));
				}
			}
			for (int x = 0; x < xList.size(); x++)
			{
				values[x][i] = xList.get(x);
			}
			// Example: 50 rows, i 0, yStartOffset 64, yOffsetRight 0 and yEndOffset 1 give (0 -
			// 25) * 1 = -25, so row 0 is labelled "-25"; data[0].length / 2 is integer division.
			double yOffset = ((((double)i - (double)(data[0].length / 2)) * (yStartOffset / 64.0d)) + ((yOffsetRight / 2)));
			yLabels[i] = String.valueOf(Math.round(yOffset * yEndOffset));			
		}
		computeMaxValue();		
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (values != null)
		{
			// The heatmap is drawn after both label sets, and each label method sets its own text
			// alignment on the shared paint.
			drawXLabels(canvas, paint);
			drawYLabels(canvas, paint);
			drawHeatmap(canvas);
		}
		else
		{
			System.err.println("Data Corrupt");
		}
	}
}
