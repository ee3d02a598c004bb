/*
 * A numeric stepper: a horizontal row of down button, value box and up button sits above a caption
 * inside a vertical layout. The buttons move the value by step, clamp it to the min/max range,
 * tell the listener, then call updateState, which redraws the text and enables each button only
 * while the view is enabled and that direction has room. onGlobalLayout keeps the value box square
 * and sizes the buttons to it. setValue changes the value without calling the listener.
 */
package com.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvevex.R;
import com.pelvevex.AppResources;
import com.pelvevex.globals.AppGlobals;

public class ControlView extends LinearLayout implements
		ViewTreeObserver.OnGlobalLayoutListener {
	private int minValue;
	private int maxValue;
	private int value;
	private int step = 1;
	private ImageView downButton;
	private ImageView upButton;
	private TextView bottomText;
	private TextView valueText;
	private LinearLayout buttonRow;
	private ValueChangeListener valueChangeListener;

	public ControlView(Context context) {
		super(context);
		this.init(context);
	}


	public ControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);

		// Attribute indices follow AppResources.Styleables.ControlView: 2 gives the max, 3 the
		// min, 1 the initial value, 0 the step (default 1) and 4 the caption text; the array is
		// recycled even if a read throws.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				AppResources.Styleables.ControlView, 0, 0);
		try {
			this.maxValue = a.getInteger(2, 0);
			this.minValue = a.getInteger(3, 0);
			this.value = a.getInteger(1, 0);
			this.step = a.getInteger(0, 1);
			
			String bottomText = a.getString(4);

			if (bottomText != null)
				this.setBottomText(bottomText);
		} finally {
			a.recycle();
		}

		// Needed because init ran before the attributes were read, so the value box shows the read
		// value and the buttons match the range.
		updateState();
	}

	public ControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	/**
	 * Values 0 to 9 get a leading zero, so 7 shows as "07"; negatives and values from 10 up show
	 * plainly. Buttons are re-enabled only while this view is enabled, so min 0, max 10, value 0
	 * leaves down off and up on.
	 */
	private void updateState() {
		if (this.value < 10 && this.value > -1)
			this.valueText.setText("0" + String.valueOf(this.value));
		else
			this.valueText.setText(String.valueOf(this.value));

		if (this.value == this.maxValue)
			this.upButton.setEnabled(false);

		if (this.isEnabled() && !this.downButton.isEnabled() && this.value > this.minValue)
			this.downButton.setEnabled(true);

		if (this.value == this.minValue)
			this.downButton.setEnabled(false);

		if (this.isEnabled() && !this.upButton.isEnabled() && this.value < this.maxValue)
			this.upButton.setEnabled(true);

	}

	/**
	 * Builds the children in the order down, value, up inside the row, with the caption below the
	 * row; any Throwable is logged and swallowed, which can leave later fields null.
	 */
	private void init(Context context) {
		try {
			this.upButton = new ImageView(context);
			this.upButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					increment();
				}
			});
					
			this.downButton = new ImageView(context);
			this.downButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					decrement();
				}
			});
			
			
			this.upButton.setImageResource(R.drawable.style_button_time_up);
			this.downButton.setImageResource(R.drawable.style_button_time_low);
			
			int editTextSize = this.getResources().getDimensionPixelSize(R.dimen.edit_text_normal_size);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			this.bottomText = new TextView(context);
			this.bottomText.setGravity(Gravity.CENTER_HORIZONTAL);
			this.valueText = new TextView(context);
			this.valueText.setBackgroundResource(R.drawable.white_rectangle_with_stroke);
			this.valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
			this.valueText.setMaxLines(1);
			this.valueText.setGravity(Gravity.CENTER);
			this.valueText.setLayoutParams(lp);
			this.valueText.getViewTreeObserver().addOnGlobalLayoutListener(this);

			this.buttonRow = new LinearLayout(context);
			this.buttonRow.setOrientation(LinearLayout.HORIZONTAL);
			this.buttonRow.addView(this.downButton);
			this.buttonRow.addView(this.valueText);
			this.buttonRow.addView(this.upButton);

			this.setOrientation(LinearLayout.VERTICAL);
			this.addView(this.buttonRow);
			this.addView(this.bottomText);

		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	private void increment() {
		if (this.value < this.maxValue) {
			// Clamped to the max: value 8, step 5, max 10 gives 10, and updateState then disables
			// the up button.
			this.value = Math.min(this.maxValue, this.value + this.step);
			this.valueText.setText(String.valueOf(this.value));
			if (this.valueChangeListener != null)
				this.valueChangeListener.onValueChanged(this, this.value);
		}
		updateState();
	}

	private void decrement() {
		if (this.value > this.minValue) {
			this.value = Math.max(this.minValue, this.value - this.step);
			this.valueText.setText(String.valueOf(this.value));
			if (this.valueChangeListener != null)
				this.valueChangeListener.onValueChanged(this, this.value);
		}
		updateState();
	}

	public int getMaxValue() {
		return this.maxValue;
	}

	public int getMinValue() {
		return this.minValue;
	}

	public int getValue() {
		return this.value;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first stops the registration made in init from being added a second time when
		// the view is attached.
		this.valueText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		this.valueText.getViewTreeObserver().addOnGlobalLayoutListener(this);
		this.updateState();
	}

	@Override
	protected void onDetachedFromWindow() {
		this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void onGlobalLayout() {
		// make the value box square, then size the buttons relative to it
		int viewHeight = this.valueText.getHeight();
		int viewWidth = this.valueText.getWidth();
		// Once the box is square and the buttons and padding fit it, another pass would only ask
		// for a new layout again, and the layout would never settle.
		if (viewHeight == viewWidth && this.upButton.getLayoutParams() != null
				&& this.upButton.getLayoutParams().height == (int) (viewHeight * 0.6)
				&& this.getPaddingTop() == this.bottomText.getHeight())
			return;
		if (viewHeight < viewWidth) {
			// setHeight and setWidth only request a new size; getHeight below still returns the
			// current laid-out height, so the buttons follow the square box on a later pass.
			this.valueText.setHeight(viewWidth);
		} else {
			this.valueText.setWidth(viewHeight);
		}
		int valueHeight = this.valueText.getHeight();
		// Buttons are 60% of the box and vertically centred in it: a 60 px box gives 36 px buttons
		// with a 12 px top margin.
		int buttonRectSize = (int) (valueHeight * 0.6);
		int buttonMarginTop = valueHeight / 2 - buttonRectSize / 2;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buttonRectSize, buttonRectSize);
		lp.setMargins(0, buttonMarginTop, 0, 0);
		this.upButton.setLayoutParams(lp);
		this.downButton.setLayoutParams(lp);
		
		// Top padding equals the caption's current height; this is one of the conditions the early
		// return checks.
		this.setPadding(0, this.bottomText.getHeight(), 0, 0);
	}

	public void setBottomText(String text) {
		this.bottomText.setText(text);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Buttons follow the range as in updateState but are also turned off when the view is
		// disabled; a value at the max disables up even when enabled is true.
		boolean buttonsEnabled = enabled;
		boolean enableDownButton = buttonsEnabled && value > minValue;
		boolean enableUpButton = buttonsEnabled && value < maxValue;
		downButton.setEnabled(enableDownButton);
		upButton.setEnabled(enableUpButton);
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;

	}

	public void setOnControlViewValueChangeListener(ValueChangeListener listener) {
		this.valueChangeListener = listener;
	}

	/**
	 * Does not call the ValueChangeListener, and no clamp to min or max is applied.
	 */
	public void setValue(int value) {
		this.value = value;
		this.updateState();
	}

	public interface ValueChangeListener {
		public void onValueChanged(ControlView view, int value);
	}

}
