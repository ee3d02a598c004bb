/*
 * Holds integer resource ids for the views in this package, grouped as styleable attribute arrays
 * with index constants into them, layouts, view ids, drawables and colors.
 * LayersManagerFiltersContainer uses these constants to inflate its layout, find its children and
 * read its label attribute, so each value has to match the resources the app is built with.
 */
package com.pelvevex.views;

public final class AppResources
{

	/**
	 * Each int array lists attributes in a fixed order, and each Name_attr constant is a position
	 * in that array, used to read the TypedArray that obtainStyledAttributes returns for it.
	 */
	public static final class Styleable
	{
		/**
		 * Nine entries, read through the constants below with indexes 0 to 8, each index used
		 * once; reordering the array changes which attribute each index reads, e.g. decimalDigits
		 * reads the last entry at 8.
		 */
		public static final int[] CorrelationDisplayView = { 0x7f0100fa, 0x7f0100fb, 0x7f0100fc, 0x7f0100fd, 0x7f0100fe, 0x7f0100ff, 0x7f010100, 0x7f010101, 0x7f010102 };
		public static final int CorrelationDisplayView_buttonAnalyzeBackground = 7;
		public static final int CorrelationDisplayView_buttonAnalyzeText = 4;
		public static final int CorrelationDisplayView_buttonBackground = 6;
		public static final int CorrelationDisplayView_buttonText = 3;
		public static final int CorrelationDisplayView_buttonTextColor = 5;
		/**
		 * Index 0 into the single-entry array declared just after it, not into
		 * CorrelationDisplayView; applyLabelAttributes reads the checkbox label with it.
		 */
		public static final int LayersManagerFiltersContainer_label = 0;
		public static final int CorrelationDisplayView_decimalDigits = 8;
		public static final int CorrelationDisplayView_distance = 1;
		public static final int CorrelationDisplayView_distanceUnits = 2;		
		public static final int CorrelationDisplayView_length = 0;
		public static final int[] LayersManagerFiltersContainer =
		{ 0x7f010141 };
	}

	/**
	 * Layout ids for inflate; layers_manager_filters_row is the one LayersManagerFiltersContainer
	 * inflates into itself.
	 */
	public static final class Layout
	{
	public static final int correlation_desplay_layout = 0x7f04002a;

		 
		public static final int layers_manager_filter_bubble = 0x7f04004e;
		
		public static final int layers_manager_row = 0x7f040050;
		
		public static final int layers_manager_filters_row = 0x7f04004f;
	}

	/**
	 * View ids searched with findViewById once a layout is inflated; openFiltersButton,
	 * layersManagerFilterCheckBox and layersManagerFiltersContainer are looked up in the filters
	 * row.
	 */
	public static final class Id
	{
		public static final int correlationDisplayViewAnalyzeButton = 0x7f110116;
		public static final int correlationDisplayViewButton = 0x7f110117;
		public static final int layersManagerFilterBubbleLabel = 0x7f1101ce;
		public static final int layersManagerFilterBubbleRemove = 0x7f1101cf;
		public static final int layersManagerFilterCheckBox = 0x7f1101d0;
		public static final int layersManagerFiltersContainer = 0x7f1101d2;
		public static final int openFiltersButton = 0x7f1101d1;
		public static final int pipe = 0x7f11011c;
		public static final int textViewDistance = 0x7f11011a;
		public static final int textViewDistancesMeasurementUnits = 0x7f11011b;
		public static final int textViewLength = 0x7f11011d;
		public static final int textViewLengthMeasurementUnits = 0x7f11011e;
		public static final int textViewPipeData = 0x7f110113;
		public static final int textViewRelativeUser = 0x7f110119;
		public static final int textViewSecondUser = 0x7f110120;
		public static final int textViewVelocity = 0x7f110114;
		public static final int textViewVelocityMeasurementUnits = 0x7f110115;
		public static final int hydrant = 0x7f11011f;
		public static final int relativeHydrant = 0x7f110118;
	}
	
	public static final class Drawable2{
		public static final int circle_gray = 0x7f020092;
		public static final int dbl_corr_view_background = 0x7f0200bb;
		public static final int graph_background = 0x7f020102;
		public static final int ic_hydrant = 0x7f02013d;
		public static final int ic_relative_hydrant = 0x7f0201ac;
		public static final int rect_round_white = 0x7f020203;
	}
	
	public final static class Color2
	{
		public static final int black = 0x7f0f0014;
		public static final int gray = 0x7f0f003f;
		public static final int graph_line = 0x7f0f003e;
		public static final int off_white = 0x7f0f0056;
		public static final int white = 0x7f0f0081;
	}
}
