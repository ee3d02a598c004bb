/*
 * Dialog that lets the user switch four map layers on and off and filter fixed-leak markers by
 * alert state. The lifecycle runs in order: onCreate builds the host, onViewCreated finds the four
 * rows and wires their checkboxes, and onStart fills the alert filters and calls refresh. A
 * checkbox change goes to setLayerState, which records it in hiddenLayers, applies it through the
 * tracking service's map controller and, with drawNow, calls refresh. refresh applies all four
 * layers again without redrawing, then sets each leak marker's visibility from the selected
 * filters.
 */
package com.pelvevex.layers;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.map.MapController;
import com.pelvevex.map.MapItem;
import com.pelvevex.map.marker.FixedLeakMarker;
import com.pelvevex.map.items.MapItemType;
import com.pelvevex.views.LayersManagerFiltersContainer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LayersManagerDialog extends DialogFragment implements LayersManagerCallbacks {
	
	// Pointers
	private LayersManagerHost host = null;
	
	// Private variables
	private LayersManagerFiltersContainer alertsContainer = null;
	private LayersManagerFiltersContainer pipesContainer = null;
	private LayersManagerFiltersContainer sopsContainer = null;
	private LayersManagerFiltersContainer sensorsContainer = null;
	// Layers the user turned off; the one dialog instance keeps them between shows.
	private Set<Integer> hiddenLayers = new HashSet<Integer>();

	public LayersManagerDialog() {
	}
	
	/**
	 * This funcion creates a FilterGroup object that can be used at the
	 * filters concat for the alerts 
	 */
	private LayersManagerFiltersContainer.FilterGroup buildAlertFilters() {
		
		 // The numbers 0 to 8 are paired with the labels, but refresh matches leaks by label text
		 // only, so each label must equal the status string it is meant to select.
		 LayersManagerFiltersContainer.FilterGroup fg = new LayersManagerFiltersContainer.FilterGroup("AlertState",
				  new LayersManagerFiltersContainer.FilterItem("Suspected", 0),
				  new LayersManagerFiltersContainer.FilterItem("New", 1),
				  new LayersManagerFiltersContainer.FilterItem("To Be Located", 2),
				  new LayersManagerFiltersContainer.FilterItem("Located", 3),
				  new LayersManagerFiltersContainer.FilterItem("External", 4),
				  new LayersManagerFiltersContainer.FilterItem("Fixed", 5),
				  new LayersManagerFiltersContainer.FilterItem("Not Detected", 6),
				  new LayersManagerFiltersContainer.FilterItem("Shadow", 7),
				  new LayersManagerFiltersContainer.FilterItem("False Path", 8));
		 
		 return fg;
		 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before onViewCreated, which hands host.host, this dialog, to each row.
		host = new LayersManagerHost(this);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layers_manager, container, false);
	}

	/**
	 * Shows or hides the map layer of the row with the given id.
	 * With drawNow the alert-state filters are applied again as well (refresh).
	 */
	@Override
	public void setLayerState(int layerId, boolean visible,
			boolean drawNow) {
		try {
			// Adding or removing the same id twice changes nothing, since the set holds each id
			// only once.
			if (visible) {
				hiddenLayers.remove(layerId);
			} else {
				hiddenLayers.add(layerId);
			}
			// Throws if no activity is registered in AppGlobals; the error is logged below, and
			// the choice stays recorded in hiddenLayers while the map is left unchanged.
			MapController map = AppGlobals.getInstance().getActivity().getTrackingService().getMapController();
			// Ids other than these four only update hiddenLayers; the pipes layer switches shapes
			// rather than an item type.
			switch (layerId) {
				case R.id.layersManagerLayerAlerts:
					map.setLayerVisibility(visible, MapItemType.FIXED_LEAK);
					break;
				case R.id.layersManagerLayerSensors:
					map.setLayerVisibility(visible, MapItemType.FIXED_SENSOR);
					break;
				case R.id.layersManagerLayerSOPs:
					map.setLayerVisibility(visible, MapItemType.SOP);
					break;
				case R.id.layersManagerLayerPipes:
					map.setShapesVisible(visible);
					break;
			}
			// refresh calls back into this method with drawNow false, so the two never call each
			// other in a loop.
			if (drawNow) {
				refresh();
			}
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

	/**
	 * The row's checkbox shows whether its layer is on and turns it on and off.
	 */
	private void bindLayer(LayersManagerFiltersContainer row) {
		final int layerId = row.getId();
		CheckBox box = (CheckBox) row.findViewById(R.id.layersManagerFilterCheckBox);
		// The check mark is set before the listener is attached, so restoring it does not fire
		// setLayerState.
		box.setChecked(!hiddenLayers.contains(layerId));
		// host must already exist, which holds because onCreate runs before onViewCreated.
		row.setCallbacks(host.host);
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				setLayerState(layerId, isChecked, true);
			}
		});
	}

	@Override
	public void setLayerStateByName(String layerName, boolean visible,
			boolean drawNow) {

	}

	@Override
	public Object getSelection() {
		return null;
	}

	/**
	 * Applies the layers turned off and the alert-state filters to the map: a fixed leak shows
	 * when its state matches a selected filter, or always when none is selected.
	 */
	@Override
	public void refresh() {
		try {
			// Layer visibility is applied again first, so the per-marker pass below starts from
			// the current layer choices.
			for (int layerId : new int[] {R.id.layersManagerLayerAlerts, R.id.layersManagerLayerSensors,
					R.id.layersManagerLayerSOPs, R.id.layersManagerLayerPipes}) {
				setLayerState(layerId, !hiddenLayers.contains(layerId), false);
			}
			MapController map = AppGlobals.getInstance().getActivity().getTrackingService().getMapController();
			List<LayersManagerFiltersContainer.FilterItem> selected = alertsContainer.getSelectedFilters();
			for (MapItem<Object> item : map.<Object>getItemsIn(MapItemType.FIXED_LEAK)) {
				// With no filter selected every leak is shown; with filters selected a leak's
				// status must equal a label. For example, filters "New" and "Fixed" show a leak
				// with status "Fixed" and hide one with status "Located".
				boolean shown = selected.isEmpty();
				for (LayersManagerFiltersContainer.FilterItem filter : selected) {
					shown |= filter.getLabel().equals(((FixedLeakMarker) item).getLeak().m_tLeakStatus);
				}
				// A hidden alerts layer hides every leak, whatever the filters match.
				map.setItemVisible(item, shown && !hiddenLayers.contains(R.id.layersManagerLayerAlerts));
			}
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

	@Override
	public boolean isShown() {
		return this.isVisible();
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public int count() {
		return 0;
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			
			// The filter group is built again on each start.
			LayersManagerFiltersContainer.FilterGroup fg = this.buildAlertFilters();
			alertsContainer.setOptionalsFilters(fg);
			// The rows are new on every show, with nothing selected, so the map follows them.
			refresh();
			
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		try {
			// These row view ids are the same ids that setLayerState and refresh use as layer ids.
			alertsContainer = (LayersManagerFiltersContainer) view.findViewById(R.id.layersManagerLayerAlerts);
			sensorsContainer = (LayersManagerFiltersContainer) view.findViewById(R.id.layersManagerLayerSensors);
			sopsContainer = (LayersManagerFiltersContainer) view.findViewById(R.id.layersManagerLayerSOPs);
			pipesContainer = (LayersManagerFiltersContainer) view.findViewById(R.id.layersManagerLayerPipes);
			bindLayer(alertsContainer);
			bindLayer(sensorsContainer);
			bindLayer(sopsContainer);
			bindLayer(pipesContainer);
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

}
