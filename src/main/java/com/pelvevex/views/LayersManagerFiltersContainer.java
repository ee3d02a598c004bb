/*
 * A RelativeLayout that shows a labelled filter row and lets the user pick optional filters from a
 * multi-choice dialog. Every constructor runs init, which inflates the row, finds the child views
 * and wires the open button, sets the checkbox label from the XML attribute, and then creates the
 * empty selection list. A click on the open button lists the items of optionalFilters, checks
 * those already in selectedFilters, and on each toggle adds or removes that item and calls
 * callbacks.refresh. setOptionalsFilters needs the button found by init, since it shows the button
 * only when the group has items.
 */
package com.pelvevex.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvevex.globals.DialogCallbacks;

import java.util.ArrayList;
import java.util.List;

public class LayersManagerFiltersContainer extends RelativeLayout
{

	public LayersManagerFiltersContainer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public LayersManagerFiltersContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public LayersManagerFiltersContainer(Context ctx, FilterGroup optionalFilters)
	{
		super(ctx);
		init(ctx, null);
		// optionalFilters is set after init, which is enough because the click listener reads the
		// field only when clicked.
		this.optionalFilters = optionalFilters;}
	
	private List<FilterItem> selectedFilters;
	// The dialog told of a change in the selection; it applies the filters to the map.
	private DialogCallbacks callbacks;
	public void setCallbacks(DialogCallbacks callbacks)
	{
		this.callbacks = callbacks;
	}
	/**
	 * Returns the live list rather than a copy, so callers see every later toggle made in the
	 * dialog.
	 */
	public List<FilterItem> getSelectedFilters()
	{
		return selectedFilters;
	}
	private void init(Context ctx, AttributeSet attrs)
	{
		if (!isInEditMode())
		{}
		// A ViewGroup skips its own drawing by default; this makes the invalidate in
		// setOptionalsFilters lead to a draw pass.
		setWillNotDraw(false);
		setContentView(ctx);
		getViews();
		applyLabelAttributes(ctx, attrs);
		// Created last in init, but read only from the click listener and the getter, which run
		// after construction.
		selectedFilters = new ArrayList<LayersManagerFiltersContainer.FilterItem>();
	}

	private void applyLabelAttributes(Context ctx, AttributeSet attrs)
	{
		TypedArray a = ctx.getTheme().obtainStyledAttributes(attrs, AppResources.Styleable.LayersManagerFiltersContainer, 0, 0);
		try
		{
			String label = a.getString(AppResources.Styleable.LayersManagerFiltersContainer_label);
			filterCheckBox.setText(label);
		}
		finally
		{
			// In finally so the TypedArray is recycled even when setting the label throws.
			a.recycle();
		}		
	}

	private View openFiltersButton;
	private CheckBox filterCheckBox;
	private LinearLayout filtersContainer;
	private void getViews()
	{
		// A Throwable from any lookup or from wiring the button is printed, and the fields not yet
		// assigned stay null.
		try
		{
			
			openFiltersButton = (View)findViewById(AppResources.Id.openFiltersButton);
			openFiltersButton.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if(optionalFilters!=null)
					{
						FilterItem[] items = optionalFilters.getItems();
						if(items!=null && items.length>0)
						{
							CharSequence[] labels = new CharSequence[items.length];
							boolean[] selected = new boolean[items.length];
							for (int i = 0; i < items.length; i++) 
							{
								FilterItem item = items[i];
								labels[i] = item.getLabel();
								// Membership uses FilterItem equality, which is identity since
								// FilterItem does not override equals, so only the same instances
								// from getItems show as checked.
								if(selectedFilters.contains(item)){
									selected[i] = true;
								}
							}							
							AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
							dialog.setMultiChoiceItems(labels, selected, new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which, boolean isChecked) 
								{
									// which indexes labels, built in the same order as items, so
									// it picks the matching FilterItem.
									if(isChecked)
										selectedFilters.add(items[which]);
									else
										selectedFilters.remove(items[which]);
									// Called after every single toggle, not once when the dialog
									// closes.
									if(callbacks!=null)
										callbacks.refresh();
								}
							});
							dialog.show();
						}
					}
				}
			});
			filterCheckBox = (CheckBox)findViewById(AppResources.Id.layersManagerFilterCheckBox);
			filtersContainer = (LinearLayout)findViewById(AppResources.Id.layersManagerFiltersContainer);
		}
		catch (Throwable e)
		{
			e.printStackTrace();}
	}

	private void setContentView(Context context)
	{
		try
		{
			// Passing this as root attaches the row's children to this layout; it has to run
			// before getViews, whose findViewById searches those children.
			inflate(context, AppResources.Layout.layers_manager_filters_row, this);
			// setLayoutDirection exists from API level 17, hence the check; the row is kept
			// left-to-right.
			if (Build.VERSION.SDK_INT >= 17)
			{
				setLayoutDirection(LAYOUT_DIRECTION_LTR);
			}
			
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	private static class StubLayout extends LinearLayout
	{

		public interface StubCallback
		{}

		protected StubLayout()
		{
			super(null);
		}
	}

	private FilterGroup optionalFilters;
	public void setOptionalsFilters(FilterGroup filters)
	{
		this.optionalFilters = filters;
		// Example: a group built with no varargs items has an empty array, so the button becomes
		// GONE, as it does for a null group.
		boolean hasOptionalFilters = optionalFilters!=null && optionalFilters.getItems().length>0;
		openFiltersButton.setVisibility(hasOptionalFilters ? VISIBLE : GONE);
		invalidate();
	}
	private StubLayout.StubCallback stubCallback = new StubLayout.StubCallback()
	{};
	
	/**
	 * Pairs the label shown in the dialog with an int value.
	 */
	public static class FilterItem
	{
		private String label;
		private int value;
		
		public FilterItem(String label, int value) 
		{
			super();
			this.label = label;
			this.value = value;
		}
		
		public String getLabel() {
			return label;
		}
	}
	
	public static class FilterGroup
	{
		private String name;
		private FilterItem[] items;
		public FilterGroup(String name, FilterItem... items) 
		{
			super();
			this.name = name;
			this.items = items;
		}
		/**
		 * Returns the stored array itself, which the dialog indexes directly.
		 */
		public FilterItem[] getItems() {
			return items;
		}
	}
}
