/*
 * A RadioButton that hides its standard indicator and instead draws, over its normal content, a
 * drawable read from the CompoundButton attribute at index 1, centred and shrunk to fit while
 * matching the button's current state.
 */
package com.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.pelvevex.AppResources;

public class MySegmentedButton extends RadioButton {

	Drawable buttonDrawable;

	/**
	 * This constructor skips init, so no custom drawable is drawn.
	 */
	public MySegmentedButton(Context context) {
		super(context);
	}

	public MySegmentedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs);
	}

	public MySegmentedButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MySegmentedButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				AppResources.Styleables.CompoundButton, 0, 0);

		this.buttonDrawable = a
				.getDrawable(1);
		// The native indicator is replaced by a transparent one; the saved drawable is painted in
		// onDraw instead.
		this.setButtonDrawable(android.R.color.transparent);

		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (this.buttonDrawable != null) {

			// Copying the drawable state lets the checked or pressed variants show.
			this.buttonDrawable.setState(this.getDrawableState());

			final int height = this.buttonDrawable.getIntrinsicHeight();
			final int width = this.buttonDrawable.getIntrinsicWidth();

			int buttonWidth = width;
			int buttonHeight = height;
			int myWidth = this.getWidth();
			int myHeight = this.getHeight();

			// shrink the drawable to fit, keeping its aspect ratio
			float factor = 1;
			// Only shrinks, never enlarges: a 100x50 drawable in an 80x80 button gets factor
			// min(0.8, 1.6) = 0.8, so it is drawn 80x40 at left 0, top 20, with the +0.5 rounding
			// the centre offset.
			if (buttonWidth > myWidth || buttonHeight > myHeight)
				factor = Math.min(
						myWidth / (float) buttonWidth, myHeight
								/ (float) buttonHeight);

			int left = (int) ((myWidth - factor * buttonWidth) * 0.5f + 0.5f);
			int top = (int) ((myHeight - factor * buttonHeight) * 0.5f + 0.5f);

			buttonDrawable.setBounds(left, top, (int)(left + buttonWidth*factor), (int)(top + buttonHeight * factor));

			this.buttonDrawable.draw(canvas);
		}
	}
}
