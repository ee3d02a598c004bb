/*
 * An animated circular progress view with one or two concentric rings and a centred cancel image.
 * startSampling posts a runnable every 5 ms that derives the angle from elapsed time, updates the
 * label and invalidates, until a full turn ends the run and the listener hears success; the cancel
 * image or stopSampling clears running so the next tick stops. onSizeChanged builds the ring
 * rectangles from the view bounds and onDraw paints them, so setCircleCount changes ring geometry
 * only after a size change.
 */
package com.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.teltevo.config.Constants;

import java.util.Locale;

public class MultiCircleProgressBar extends RelativeLayout {
	private int progressAngle = 0;
	private int secondProgressAngle = 0;
	/**
	 * Inset of the outer ring from the view edge in px; the second ring uses twice this.
	 */
	private int ringMargin = 20;
	private int ringGap;

	private int ringWidth;
	private int startAngle = -90;
	private int sweepAngle = 360;
	private int progressColor = Color.GREEN;
	private int secondProgressColor = Color.RED;
	private Paint paint;
	private String sampleText = "Sampling";
	private String cancelText = "Cancel";
	private ImageView cancelButton;
	private SamplingListener listener;
	private boolean running = false;
	/**
	 * Counter that gives each startSampling call its own id, so a runnable left over from an
	 * earlier run stops once a newer run has started.
	 */
	private int sampleRun = 0;
	private int circleCount;

	public MultiCircleProgressBar(Context context) {
		super(context);
		this.init(context);
	}

	public MultiCircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public MultiCircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	private RectF backgroundRect;
	private RectF grayRingRect;
	private RectF whiteRingRect;
	private RectF progressRingRect;
	private RectF innerRect;
	private Rect drawingRect;
	
	private RectF secondGrayRingRect;
	private RectF secondWhiteRingRect;
	private RectF secondProgressRingRect;
	private RectF secondInnerRect;

	private int getGrayWidthResId() {
		int resId = 0;
		try {
			resId = this.circleCount > 1 ? R.dimen.circle_progress_bar_gray_multi  : R.dimen.circle_progress_bar_gray_single;
		} catch (Throwable e) {

		}
		return resId;
	}

	private int getProgressWidthResId() {
		int resId = 0;
		try {
			resId = this.circleCount > 1 ? R.dimen.circle_progress_bar_multi : R.dimen.circle_progress_bar_single;
		} catch (Throwable e) {

		}
		return resId;
	}

	private void init(Context context) {
		this.getGrayWidthResId();
		this.paint = new Paint();
		this.sampleText = context.getString(R.string.sampling);
		this.cancelText = context.getString(R.string.cancel);
		// init fixes the count at 2; setCircleCount can change it afterward.
		this.circleCount = 2;
		int widthResId = this.getProgressWidthResId();

		// Ring gap and width both depend on the count, the same way as in setCircleCount.
		this.ringGap = this.circleCount > 1 ? 9 : 18;
		this.ringWidth = this.getResources().getDimensionPixelSize(widthResId);

		this.progressColor = ContextCompat.getColor(context, R.color.green_dark);
		this.secondProgressColor = ContextCompat.getColor(context, R.color.orange);
		this.cancelButton = new ImageView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT, 0);
		this.cancelButton.setLayoutParams(lp);
		this.cancelButton
				.setBackgroundResource(R.drawable.sel_progress_cancel_button);
		LayoutParams cpLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		cpLp.addRule(RelativeLayout.ALIGN_BASELINE, 0);

		this.setBackgroundColor(Color.TRANSPARENT);
		this.setGravity(Gravity.CENTER);
		this.addView(this.cancelButton);

		// Cancelling clears running before notifying, so the pending tick sees it and ends without
		// reposting; the listener receives false.
		this.cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MultiCircleProgressBar.this.running = false;
				if (MultiCircleProgressBar.this.listener != null) {
					MultiCircleProgressBar.this.listener.onSamplingFinished(false);
				}
			}
		});
	}

	/**
	 * Returns 0 on success, or Constants.EC_ExceptionOccur if resolving the color throws, in which
	 * case the old color stays.
	 */
	public int setProgressColorResource(int colorId) {
		int result = 0;
		try {
			this.progressColor = ContextCompat.getColor(this.getContext(), colorId);
		} catch (Throwable t) {
			result = Constants.EC_ExceptionOccur;
		}

		return result;
	}

	public void stopSampling() {
		this.running = false;
	}

	/**
	 * Returns 0 on success and 39 on any Throwable. The width resource is chosen from the new
	 * count. Ring rectangles are rebuilt only in onSizeChanged.
	 */
	public int setCircleCount(int count) {
		int result;

		try {
			result = 0;

			this.circleCount = count;
			int widthResId = this.getProgressWidthResId();

			this.ringGap = this.circleCount > 1 ? 9 : 18;
			this.ringWidth = this.getResources().getDimensionPixelSize(widthResId);
		} catch (Throwable e) {
			result = Constants.EC_ExceptionOccur;
		}
		return result;
	}

	public void startSampling(final int period) {
		// A call during a run is ignored, so the period cannot change mid-run.
		if (this.running)
			return;
		
		this.running = true;
		// The id is captured before posting; stopSampling followed by startSampling bumps
		// sampleRun, so the old runnable fails the id check and quietly stops.
		final int runId = ++this.sampleRun;
		this.progressAngle = 0;
		this.invalidate();

		final long startTime = System.currentTimeMillis();

		this.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					// Both the running flag and the id must match. Below, elapsed / period is long
					// integer division before the 0.36 scale, so the angle moves in whole periods:
					// period 10 with 5000 ms elapsed gives 500 * 0.36 = 180.
					if (MultiCircleProgressBar.this.running && runId == MultiCircleProgressBar.this.sampleRun) {
						// a full turn (360 degrees) takes 1000 periods
						MultiCircleProgressBar.this.progressAngle = (int) ((System
								.currentTimeMillis() - startTime) / period * 0.36);
						// The second ring runs circleCount times faster and wraps each turn: at
						// 180 with two rings it is 360 % 360 = 0.
						MultiCircleProgressBar.this.secondProgressAngle = MultiCircleProgressBar.this.progressAngle
								* MultiCircleProgressBar.this.circleCount % 360;

						// The sample index is one-based: angle 180 with two rings gives 180 * 2 /
						// 360 + 1 = 2, shown as "Sample # 2".
						int currentSample = MultiCircleProgressBar.this.progressAngle
								* MultiCircleProgressBar.this.circleCount / 360 + 1;

						String format = String.format(Locale.getDefault(), "Sample # %d",
								currentSample);
						MultiCircleProgressBar.this.sampleText = MultiCircleProgressBar.this.circleCount > 1 ? format
								: "Sampling";
						MultiCircleProgressBar.this.invalidate();
						// Reposting continues until 360; reaching it clears running and reports
						// success to the listener.
						if (MultiCircleProgressBar.this.progressAngle < 360) {
							MultiCircleProgressBar.this.postDelayed(this, 5);
						} else {
							MultiCircleProgressBar.this.running = false;
							if (MultiCircleProgressBar.this.listener != null) {
								MultiCircleProgressBar.this.listener.onSamplingFinished(true);
							}
						}
					}
				} catch (Throwable e) {
					// Any exception ends the run after logging, without telling the listener.
					AppGlobals.logError(e);
					MultiCircleProgressBar.this.running = false;
				}

			}
		}, 5);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Full-circle wedges are drawn from outer to inner, each covering the centre of the one
		// before, so the visible rings are the bands between rectangles and the order cannot
		// change.
		paint.setColor(Color.WHITE);
		canvas.drawArc(backgroundRect, startAngle, sweepAngle, true, paint);

		paint.setColor(getResources().getColor(R.color.gray_lite));
		canvas.drawArc(grayRingRect, progressAngle - 10, sweepAngle, true, paint);

		paint.setColor(Color.WHITE);
		canvas.drawArc(whiteRingRect, progressAngle - 10, sweepAngle, true, paint);

		// Only this wedge sweeps the progress angle, from the top (-90) clockwise, over the band
		// between progressRingRect and innerRect.
		paint.setColor(progressColor);
		canvas.drawArc(progressRingRect, startAngle, progressAngle, true,
				paint);

		paint.setColor(Color.WHITE);
		canvas.drawArc(innerRect, startAngle, sweepAngle, true, paint);

		if (this.circleCount > 1) {
			paint.setColor(getResources().getColor(R.color.gray_lite));
			canvas.drawArc(secondGrayRingRect, secondProgressAngle - 10, sweepAngle, true, paint);
			
			paint.setColor(Color.WHITE);
			canvas.drawArc(secondWhiteRingRect, secondProgressAngle - 10, sweepAngle, true, paint);

			paint.setColor(secondProgressColor);
			canvas.drawArc(secondProgressRingRect, startAngle,
					secondProgressAngle, true, paint);

			paint.setColor(Color.WHITE);
			canvas.drawArc(secondInnerRect, startAngle, sweepAngle, true,
					paint);
		}

		paint.setColor(Color.BLACK);
		// Sizes follow the view height: at 300 px the label is 30 px high with its baseline at
		// 100, and the cancel caption is 21 px high with its baseline 21 px below the bottom of
		// the centred cancel image.
		paint.setTextSize(drawingRect.height() / 10);
		float measureText = paint.measureText(sampleText);
		canvas.drawText(sampleText, drawingRect.centerX() - measureText / 2,
				drawingRect.height() / 3, paint);
		paint.setTextSize(drawingRect.height() / 14);
		float measureText2 = paint.measureText(cancelText);
		canvas.drawText(cancelText,
				drawingRect.centerX() - measureText2 / 2,
				drawingRect.height() / 2 + cancelButton.getHeight() / 2 + drawingRect.height() / 14,
				paint);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth,
			int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		// Exceptions here are swallowed, leaving the earlier rectangles in place.
		try {
			// All rectangles derive from the drawing rect: gray is inset ringMargin + ringWidth/2,
			// white that plus ringGap, progress ringMargin, and inner ringMargin + ringWidth +
			// ringGap.
			drawingRect = new Rect();
			this.getDrawingRect(drawingRect);
			backgroundRect = new RectF(drawingRect.left, drawingRect.top, drawingRect.right, drawingRect.bottom);
			grayRingRect = new RectF(drawingRect.left + ringMargin + ringWidth / 2, drawingRect.top
					+ ringMargin + ringWidth / 2, drawingRect.right
					- ringMargin - ringWidth / 2, drawingRect.bottom
					- ringMargin - ringWidth / 2);
			whiteRingRect = new RectF(
					drawingRect.left + ringMargin + ringGap + ringWidth / 2,
					drawingRect.top + ringMargin + ringGap + ringWidth / 2,
					drawingRect.right - ringMargin - ringGap - ringWidth / 2, drawingRect.bottom
							- ringMargin - ringGap - ringWidth / 2);

			progressRingRect = new RectF(drawingRect.left + ringMargin, drawingRect.top
					+ ringMargin, drawingRect.right - ringMargin, drawingRect.bottom
					- + ringMargin);

			innerRect = new RectF(drawingRect.left + ringWidth
					+ ringGap + ringMargin, drawingRect.top + ringWidth
					+ ringGap + ringMargin, drawingRect.right - ringWidth
					- ringGap - ringMargin, drawingRect.bottom - ringWidth
					- ringGap - ringMargin);

			// The second set repeats those insets with ringMargin doubled, and it is only built
			// when circleCount was above 1 at the last size change.
			if (this.circleCount > 1) {
				secondGrayRingRect = new RectF(drawingRect.left + ringMargin*2 + ringWidth / 2, drawingRect.top
						+ ringMargin*2 + ringWidth / 2, drawingRect.right
						- ringMargin*2 - ringWidth / 2, drawingRect.bottom
						- ringMargin*2 - ringWidth / 2);
				
				secondWhiteRingRect = new RectF(
						drawingRect.left + ringMargin*2 + ringGap + ringWidth / 2,
						drawingRect.top + ringMargin*2 + ringGap + ringWidth / 2,
						drawingRect.right - ringMargin*2 - ringGap - ringWidth / 2, drawingRect.bottom
								- ringMargin*2 - ringGap - ringWidth / 2);

				secondProgressRingRect = new RectF(drawingRect.left + ringMargin*2, drawingRect.top
						+ ringMargin*2, drawingRect.right - ringMargin*2,
						drawingRect.bottom - +ringMargin*2);

				secondInnerRect = new RectF(drawingRect.left + ringWidth
						+ ringGap + ringMargin*2, drawingRect.top + ringWidth
						+ ringGap + ringMargin*2, drawingRect.right - ringWidth
						- ringGap - ringMargin*2, drawingRect.bottom - ringWidth
						- ringGap - ringMargin*2);
			}
		} catch (Throwable t) {

		}
	}

	public void setListener(SamplingListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the angle in degrees directly; a running animation overwrites it on its next tick.
	 */
	public void setProgress(int progress) {
		progressAngle = progress;
		this.invalidate();
	}

	public interface SamplingListener {
		void onSamplingFinished(boolean finishedSuccessfully);
	}


}
