package com.pelvevex;

/**
 * Attribute arrays read by the com.views widgets, by index.
 */
public final class AppResources
{
	public static final class Styleables
	{
		/** 0 step, 1 value, 2 max, 3 min, 4 caption. */
		public static final int[] ControlView = R.styleable.ControlView;
		/** 0 android:checked, 1 android:button. */
		public static final int[] CompoundButton = R.styleable.CompoundButton;
	}
}
