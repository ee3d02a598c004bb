/*
 * Connects a map SDK to the MapController interface. Subclasses supply the SDK-specific marker,
 * circle, polyline, clustering and lifecycle primitives through the abstract hooks, and this base
 * class builds item bookkeeping, selection, pipe display, route drawing and the current-location
 * marker on top of them. attachView must run first, because it creates the view and every
 * bookkeeping map; nearly every public method catches any Throwable, logs it and returns a default
 * instead. Items go either to plain markers, tracked in both directions by markerItems and
 * itemMarkers, or to per-layer cluster managers tracked in clusterGroups. Pipes are polylines
 * mapped to their PipeLine, and clicking one shows its details through a hidden marker.
 */
package com.pelvevex.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.teltevo.config.Constants;
import com.teltevo.f.model.PipeLine;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.f.session.LocationRecord;
import com.teltevo.f.session.Sample;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.pelvevex.globals.enums.DiameterUnit;
import com.pelvevex.map.items.MapItemType;
import com.pelvevex.main.items.SampleItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The type parameters stand for the SDK's own map, view, marker, circle, polyline, coordinate,
 * icon and cluster-manager types and their option builders. The option setters return the builder
 * and most callers chain that result. putItem ignores the returned values, so it only works if the
 * setters change the builder they are given.
 */
public abstract class BaseMapManager<
        TMap, 
        TMapView extends View,
        TMarker, 
        TMarkerOptions, 
        TCircle, 
        TCircleOption, 
        TPolyline,
        TPolylineOptions,
        TLatLng, 
        TBitmapDescriptor,
        TClusterManager> implements MapController {

    /**
     * createHueIcon turns this into an SDK icon; animateTo uses its only constant for the target
     * marker.
     */
    public enum MarkerHue {
        HUE_YELLOW
    };

    /**
     * Reverse lookup from a plain marker to its item, used by the click, info-window and selection
     * handlers. Items sent to a cluster manager never enter this map.
     */
    private Map<TMarker, MapItem> markerItems = null;
    /**
     * Forward lookup, per layer, from item to plain marker. putItem, removeItem and removeLayers
     * update this map together with markerItems so the two stay in step.
     */
    private Map<MapItemType, Map<MapItem, TMarker>> itemMarkers = null;
    /**
     * One cluster manager per clustered layer, created on first use in putItem.
     */
    protected Map<MapItemType, TClusterManager> clusterManagers = null;
    /**
     * Items handed to each layer's cluster manager. They have no marker of their own, so
     * visibility, icon and lookup code reaches them through these sets.
     */
    protected Map<MapItemType, Set<MapItem>> clusterGroups;

    /**
     * Circle around locationMarker whose radius follows the GPS accuracy; panTo creates it and
     * startTracking removes it.
     */
    private TCircle accuracyCircle;
    protected TMapView mapView;
    /**
     * Current-location marker. Clicks and drags on it are forwarded to the listener by
     * onLocationMarkerClick and onMarkerDrag.
     */
    private TMarker locationMarker;
    /**
     * Yellow marker placed by animateTo and moved on later calls; onLowMemory drops it.
     */
    private TMarker targetMarker;
    /**
     * Marker whose item last received onAdd through selectMarker; null when nothing is selected.
     */
    private TMarker selectedMarker = null;
    /**
     * Invisible marker that carries the info window of the last clicked pipe; every call to
     * selectMarker removes it.
     */
    private TMarker pipeMarker;
    private MapListener listener;

    /**
     * Each drawn pipe polyline mapped to its PipeLine. getShapes reads the values and
     * removePipeline matches against them.
     */
    private Map<TPolyline, PipeLine> polylineItems = null;
    /**
     * At most one route line exists at a time; countPoints replaces it and addPoints and
     * getItemCount remove it.
     */
    private TPolyline routePolyline = null;
    /**
     * The waypoint collection last drawn by countPoints, held by reference rather than copied.
     */
    private Collection<LocationRecord> routeItems = null;

    protected long lastUpdateTime = 0;
    /**
     * The SDK map object. It stays null until a subclass sets it, and isReady tests exactly that.
     */
    protected TMap googleMap = null;

    protected abstract TMarkerOptions setMarkerAnchor(float anchorU, float anchorV, TMarkerOptions markerOption);

    protected abstract TCircle addCircleToMap(TMap googleMap, TCircleOption circleOption);

    protected abstract TMarkerOptions setMarkerZIndex(float zIndex, TMarkerOptions markerOptions);

    protected abstract TBitmapDescriptor createIconFromResource(int iconResourceId);

    protected abstract TCircleOption setCircleColor(int color, TCircleOption circleOption);

    protected abstract TPolylineOptions setPolylineZIndex(float zIndex, TPolylineOptions polylineOptions);

    protected abstract TBitmapDescriptor createBitmapIcon(Bitmap iconBitmap);

    protected abstract TLatLng toLatLng(GeoPoint location);

    protected abstract TBitmapDescriptor createHueIcon(MarkerHue hue);

    protected abstract TMarker addMarker(TMap googleMap, TMarkerOptions markerOption);

    protected abstract TMarkerOptions setMarkerTitle(String title, TMarkerOptions markerOptions);

    protected abstract TMarkerOptions setMarkerDraggable(boolean draggable, TMarkerOptions markerOptions);

    protected abstract void onMapStart(TMapView mapView);

    protected abstract void onMapCreate(TMapView mapView);

    protected abstract void onMapResume(TMapView mapView);

    protected abstract void onMapPause(TMapView mapView);

    protected abstract TMapView createMapView(Context context);

    protected abstract void initMap(Context context);

    protected abstract void saveMapState(TMapView mapView, Bundle outState);

    protected abstract TCircleOption createCircleOptions();

    protected abstract TCircleOption setCircleWidth(float w, TCircleOption circleOption);

    protected abstract TCircleOption setCircleLatLng(TLatLng latLng, TCircleOption circleOption);

    protected abstract void removeMarker(TMarker marker);

    protected abstract void removeCircle(TCircle circle);

    protected abstract void removePolyline(TPolyline polyline);

    protected abstract TMarkerOptions createMarkerOptions();

    protected abstract TMarkerOptions setMarkerLatLng(TLatLng latLng, TMarkerOptions markerOptions);

    protected abstract void showInfoWindow(TMarker marker);

    public abstract boolean isClusteringEnabled();
    /**
     * Called at most once per layer, when putItem first meets a clustered item of that layer.
     */
    protected abstract TClusterManager createClusterManager();
    protected abstract Collection<TLatLng> getPolylineLatLngs(TPolyline polyline);
    protected abstract void renderClusters(TClusterManager clusterManager);
    protected abstract void clearClusters(TClusterManager clusterManager);
    protected abstract void removeMarkerFromCluster(TClusterManager clusterManager, TMarker marker);
    protected abstract void setClusterSetVisible(TClusterManager clusterManager, Set<MapItem> itemsSet, boolean visible);
    protected abstract void removeFromCluster(TClusterManager clusterManager, MapItem item);

    protected abstract TPolylineOptions createPolylineOptions();

    protected abstract TPolylineOptions setPolylineColor(int c, TPolylineOptions polygonOptions);

    protected abstract TPolylineOptions setPolylineWidth(float w, TPolylineOptions polygonOptions);

    protected abstract void addPolylinePoint(TPolylineOptions polylineOptions, TLatLng latLng);

    protected abstract void addPolylinePoints(TPolylineOptions polylineOptions, Collection<TLatLng> polygonPoints);

    protected abstract TPolyline addPolyline(TMap googleMap, TPolylineOptions polygonOptions);

    protected abstract void setPolylineClickable(TPolyline polyline, boolean clickable);

    protected abstract void setPolylineVisible(TPolyline polyline, boolean visible);

    protected abstract GeoPoint toGeoPoint(TLatLng position);

    protected abstract void setMarkerPosition(TMarker marker, GeoPoint location);

    protected abstract void setMarkerBitmap(TMarker marker, TBitmapDescriptor bitmap);

    protected abstract void setCircleCenter(TCircle circle, GeoPoint location);

    protected abstract void setCircleRadius(TCircle circle, float r);

    protected abstract TMarkerOptions setMarkerIcon(TBitmapDescriptor icon, TMarkerOptions markerOptions);

    protected abstract TMarkerOptions setMarkerVisibility(boolean visible, TMarkerOptions markerOptions);

    protected abstract void addItemToCluster(TClusterManager clusterManager, MapItem item);

    protected abstract void hideInfoWindow(TMarker marker);

    protected abstract void setMarkerVisible(TMarker marker, boolean visible);

    protected abstract TLatLng getMarkerPosition(TMarker marker);

    /**
     * Used by setItemIcon for items that live only in a cluster manager and have no marker of
     * their own.
     */
    protected abstract void setClusterItemIcon(TClusterManager clusterManager, MapItem item, TBitmapDescriptor bitmap);

    /**
     * Resolves colorResourceId to a color int through the current activity, so an activity must be
     * set. It then centers the options on location and adds the circle to googleMap.
     */
    private TCircle addCircle(GeoPoint location, float px, int colorResourceId) {
        final int colorCircle = ContextCompat.getColor(AppGlobals.getInstance().getActivity(), colorResourceId);
        TCircleOption circleOptions = createCircleOptions();
        circleOptions = setCircleLatLng(toLatLng(location), circleOptions);
        circleOptions = setCircleWidth(px, circleOptions);
        circleOptions = setCircleColor(colorCircle, circleOptions);
        return addCircleToMap(googleMap, circleOptions);
    }

    /**
     * Looks up the plain marker for an item through its layer map. It returns null for clustered
     * items, for layers with no markers and for items that were never put. Any exception, such as
     * calling this before attachView, is logged and null is returned.
     */
    private TMarker findMarker(MapItem item) {
        TMarker marker = null;
        try {
            Map<MapItem, TMarker> layerMap = itemMarkers.get(item.getLayer());
            if(layerMap != null) {
                marker = layerMap.get(item);
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
        return marker;
    }

    /**
     * When the direct lookup misses, the map is copied out and back in, which re-inserts every
     * entry under its current hash code. An item whose hash code changed after it was put can then
     * be found by the second lookup.
     */
    private TMarker getMarkerFor(MapItem item, Map<MapItem, TMarker> itemMarkers) {
        TMarker marker = itemMarkers.get(item);
        if(marker == null) {
            Map<MapItem, TMarker> temp = new HashMap<MapItem, TMarker>();
            temp.putAll(itemMarkers);
            itemMarkers.clear();
            itemMarkers.putAll(temp);
            marker = itemMarkers.get(item);
        }
        return marker;
    }

    /**
     * Turns a pipe material ID into a localized name through AppState. IDs 1 and 5 both give
     * metal, and any ID outside 1 to 14 gives unknown_pipe. For example, 7 resolves to the CI
     * string. The initial metal value is always overwritten by the switch.
     */
    private String getPipeMaterialName(int materialId) {
        int nameID = R.string.metal;

        AppState state = AppGlobals.getInstance().getState();
        switch (materialId) {
            case 1:
            case 5:
                nameID = R.string.metal;
                break;
            case 2:
                nameID = R.string.pvc;
                break;
            case 3:
                nameID = R.string.AC;
                break;
            case 4:
                nameID = R.string.PE;
                break;
            case 6:
                nameID = R.string.concrete;
                break;
            case 7:
                nameID = R.string.CI;
                break;
            case 8:
                nameID = R.string.brass;
                break;
            case 9:
                nameID = R.string.wood;
                break;
            case 10:
                nameID = R.string.wall;
                break;
            case 11:
                nameID = R.string.DI;
                break;
            case 12:
                nameID = R.string.copper;
                break;
            case 13:
                nameID = R.string.lead;
                break;
            case 14:
                nameID = R.string.mdpe;
                break;
            default:
                nameID = R.string.unknown_pipe;
                break;
        }
        return state.getString(nameID);
    }

    /**
     * Ends the previous selection with onRemove and starts the new one with onAdd; passing null
     * just clears the selection. Markers with no item, such as the location, target or pipe
     * marker, are selected without callbacks. Any pipe info marker is always removed, so a pipe
     * and a marker are never shown as selected together.
     */
    private void selectMarker(TMarker marker) {
        try {
            if(selectedMarker != null) {
                MapItem oldItem = markerItems.get(selectedMarker);
                if(oldItem != null) {
                    oldItem.onRemove(this);
                }
            }

            selectedMarker = marker;
            MapItem item = markerItems.get(selectedMarker);
            if(item != null) {
                item.onAdd(this);
            }

            if(pipeMarker != null) {
                removeMarker(pipeMarker);
                pipeMarker = null;
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    /**
     * Clears any marker selection first, which also removes the previous pipe marker, and only
     * then builds the new one. The title joins the material name, the formatted diameter and the
     * unit title from the current DiameterUnit.
     */
    private void showPipeInfo(TPolyline polyline) {
        try {
            selectMarker(null);

            if(polyline != null) {
                PipeLine pipe = polylineItems.get(polyline);
                if(pipe != null) {
                    AppState state = AppGlobals.getInstance().getState();
                    DiameterUnit diameterUnit = state.getDiameterUnit();
                    String title = String.format("%s %s%s",
                            getPipeMaterialName(pipe.m_nMaterial),
                            diameterUnit.format(pipe.getDiameterInch()),
                            state.getString(diameterUnit.titleRes));

                    //find middle point
                    double avgLatitude = 0;
                    double avgLongitude = 0;
                    Collection<GeoPoint> polyPoints = collectPolylinePoints(polyline);
                    for(GeoPoint p : polyPoints) {
                        avgLatitude += p.m_nLatitude;
                        avgLongitude += p.m_nLongitude;
                    }

                    // This is the arithmetic mean of the vertices. For the two-point pipes drawn
                    // by addShapeWithOptions it is the midpoint; for example, latitudes 10 and 12
                    // average to 11. A polyline with no points would give NaN here.
                    avgLatitude = avgLatitude / polyPoints.size();
                    avgLongitude = avgLongitude / polyPoints.size();

                    // The GeoPoint constructor takes longitude first and latitude second, as
                    // animateTo does too.
                    GeoPoint middlePolyPoint = new GeoPoint(avgLongitude, avgLatitude);
                    TMarkerOptions pipeMarkerOptions = createMarkerOptions();
                    pipeMarkerOptions = setMarkerLatLng(toLatLng(middlePolyPoint),pipeMarkerOptions);
                    pipeMarkerOptions = setMarkerDraggable(false, pipeMarkerOptions);
                    pipeMarkerOptions = setMarkerTitle(title, pipeMarkerOptions);
                    pipeMarkerOptions = setMarkerAnchor(0.5f, 0.5f, pipeMarkerOptions);

                    // A single fully transparent pixel serves as the icon, so only the info window
                    // for the title is visible.
                    Bitmap invisibleBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    invisibleBitmap.setPixel(0, 0, Color.argb(0, 255, 255, 255));
                    pipeMarkerOptions = setMarkerIcon(createBitmapIcon(invisibleBitmap), pipeMarkerOptions);
                    pipeMarker = addMarker(googleMap, pipeMarkerOptions);
                    showInfoWindow(pipeMarker);

                } else {
                    // Reached when the clicked polyline is not in polylineItems, for example the
                    // route polyline.
                    AppGlobals.log("Unknown Pipe click");
                }
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    /**
     * Converts the SDK coordinates back to GeoPoints in vertex order, which is the form the
     * averaging in showPipeInfo needs.
     */
    private Collection<GeoPoint> collectPolylinePoints(TPolyline polyline) {
        ArrayList<GeoPoint> result = new ArrayList<GeoPoint>();
        Collection<TLatLng> points = getPolylineLatLngs(polyline);
        for(TLatLng p : points) {
            result.add(toGeoPoint(p));
        }
        return result;
    }

    /**
     * Returns false when a selection existed and was cleared, and true when nothing was selected.
     * onMapClick reads true as a click on an empty map. A shown pipe info window does not count as
     * a selection here.
     */
    private boolean clearSelection() {
        boolean result = true;
        try {
            if(selectedMarker != null) {
                hideInfoWindow(selectedMarker);
                selectMarker(null);

                result = false;
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
        return result;
    }

    /**
     * Adds the new view to the frame, then allocates fresh bookkeeping maps, which replaces any
     * from an earlier attach, and stores the listener before initMap runs. It returns 0 on success
     * or EC_ExceptionOccur if any step throws. If the failure happens before the maps are created,
     * they keep their previous values.
     */
    @Override
    public int attachView(FrameLayout frame, MapListener listener) {
        int resultCode = 0;
        try {
            mapView = createMapView(frame.getContext());
            frame.addView(mapView);

            markerItems = new HashMap<TMarker, MapItem>();
            clusterManagers = new HashMap<MapItemType, TClusterManager>();
            clusterGroups = new HashMap<MapItemType, Set<MapItem>>();
            itemMarkers = new HashMap<MapItemType, Map<MapItem, TMarker>>();
            polylineItems = new HashMap<TPolyline, PipeLine>();
            this.listener = listener;

            initMap(frame.getContext());
        }  catch (Throwable t) {
            resultCode = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return resultCode;
    }

    @Override
    public SampleItem findSampleItem(Sample sample) {
        SampleItem result = null;
        try {
            Collection<MapItem> allMarkers = getItemsIn(MapItemType.SAMPLE);
            for (MapItem item : allMarkers) {
                if (item.getLayer() == MapItemType.SAMPLE) {
                    SampleItem sampleItem = (SampleItem) item;
                    if (sampleItem.record.m_nId == sample.m_nId) {
                        result = sampleItem;
                        break;
                    }
                }
            }

            if (result == null) {
                Set<MapItem> clustered = clusterGroups.get(MapItemType.SAMPLE);
                for (MapItem clusteredItem : clustered) {
                    if (clusteredItem.getLayer() == MapItemType.SAMPLE) {
                        SampleItem clusteredSample = (SampleItem) clusteredItem;
                        if (clusteredSample.record.m_nId == sample.m_nId) {
                            result = clusteredSample;
                            break;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
        return result;
    }

    @Override
    public Object putItem(MapItem item, boolean isVisible) {
        TMarker result = null;
        try {
            if (!markerItems.containsValue(item)) {
                int zIndex = item.getZIndex();
                Bitmap iconBitmap = item.getIcon();

                TMarkerOptions markerOption = createMarkerOptions();
                setMarkerLatLng(toLatLng(item.getCachedPosition()), markerOption);

                // A positive getZIndex value is passed as an icon resource ID and takes precedence
                // over getIcon. With neither, the SDK's default icon remains.
                if (zIndex > 0) {
                    setMarkerIcon(createIconFromResource(zIndex), markerOption);
                } else if (iconBitmap != null) {
                    setMarkerIcon(createBitmapIcon(iconBitmap), markerOption);
                }

                setMarkerTitle(item.getTitle(), markerOption);
                setMarkerAnchor(item.getAnchorU(), item.getAnchorV(), markerOption);
                setMarkerZIndex(item.getOpacity(), markerOption);
                setMarkerVisibility(isVisible, markerOption);
                // The built options are kept on the item in both the plain and the clustered path.
                item.tag = markerOption;

                // Only layers flagged as clustered, and only while the subclass enables
                // clustering, go to a cluster manager. Otherwise the item gets a plain marker.
                if(item.getLayer().isClustered() && isClusteringEnabled()) {
                    clusterGroups.remove(item);

                    Set<MapItem> clusterItemSet = clusterGroups.get(item.getLayer());
                    if(clusterItemSet == null)  {
                        clusterItemSet = new HashSet<MapItem>();
                        clusterGroups.put(item.getLayer(), clusterItemSet);
                    }
                    clusterItemSet.add(item);

                    TClusterManager clusterManager = clusterManagers.get(item.getLayer());
                    if(clusterManager  == null) {
                        clusterManager = createClusterManager();
                        clusterManagers.put(item.getLayer(), clusterManager);
                    }

                    addItemToCluster(clusterManager, item);
                } else {
                    result = addMarker(googleMap, markerOption);

                    // If the SDK handed back a marker key that is already mapped, the displaced
                    // item's layer entry is dropped so that markerItems and itemMarkers stay
                    // consistent.
                    MapItem curOld = markerItems.put(result, item);
                    if (curOld != null) {
                        Map<MapItem, TMarker> layerMap = itemMarkers.get(curOld.getLayer());
                        if(layerMap != null) {
                            layerMap.remove(curOld);
                        }
                    }

                    Map<MapItem, TMarker> layerMap = itemMarkers.get(item.getLayer());
                    if (layerMap == null) {
                        layerMap = new HashMap<MapItem, TMarker>();
                        layerMap.put(item, result);
                        itemMarkers.put(item.getLayer(), layerMap);
                    } else {
                        // Replacing an existing marker for the same item is only logged; the new
                        // marker wins.
                        TMarker oldMarker = layerMap.put(item, result);
                        if (oldMarker != null) {
                            if (result.equals(oldMarker)) {
                                AppGlobals.log("Double add to map");
                            } else {
                                AppGlobals.log("@@@@@@@@@@@@@@@@Unknown condition in add to map");
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
        return result;
    }

    /**
     * Re-renders every layer's cluster manager. clusterManagers is null until attachView has run.
     */
    public void refreshClusters() {

        for (TClusterManager cluster : clusterManagers.values()) {
            renderClusters(cluster);
        }
    }

    @Override
    public void animateTo(final double lat, final double lon, float zoom) {
        try {
            GeoPoint location = new GeoPoint(lon, lat);
            if (targetMarker != null) {
                setMarkerPosition(targetMarker, location);
            } else {
                TMarkerOptions targetMarkerOptions = createMarkerOptions();
                targetMarkerOptions = setMarkerLatLng(toLatLng(location), targetMarkerOptions);
                targetMarkerOptions = setMarkerDraggable(false, targetMarkerOptions);
                targetMarkerOptions = setMarkerIcon(createHueIcon(MarkerHue.HUE_YELLOW), targetMarkerOptions);
                targetMarker = addMarker(googleMap, targetMarkerOptions);
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public void restoreState(Bundle outState) {
        try {
            if(mapView != null) {
                saveMapState(mapView, outState);
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public void panTo(final GeoPoint location, boolean st) {
        try {
            if (isReady()) {
                if (locationMarker == null) {
                    TMarkerOptions locationMarkerOptions = createMarkerOptions();
                    locationMarkerOptions = setMarkerLatLng(toLatLng(location),locationMarkerOptions);
                    locationMarkerOptions = setMarkerDraggable(st, locationMarkerOptions);
                    locationMarker = addMarker(googleMap, locationMarkerOptions);
                    zoomTo(location, 19);
                } else {
                    setMarkerPosition(locationMarker, location);
                }

                if (accuracyCircle == null) {
                    accuracyCircle = addCircle(location, location.m_nGPSAccuracy, R.color.blue);
                }else {
                    setCircleCenter(accuracyCircle, location);
                    setCircleRadius(accuracyCircle, location.m_nGPSAccuracy);
                }
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public void removePipeline(PipeLine pipeLine) {
        try {
            if(polylineItems == null) return;

            Iterator<Map.Entry<TPolyline, PipeLine>> entries = polylineItems.entrySet().iterator();
            while(entries.hasNext()) {
                Map.Entry<TPolyline, PipeLine> entry = entries.next();
                PipeLine curShape = entry.getValue();
                // Pipes are matched by all four endpoint coordinates, so every drawn pipe with
                // identical endpoints is removed, from the map and from getShapes.
                if (curShape.m_nX1 == pipeLine.m_nX1
                        && curShape.m_nX2 == pipeLine.m_nX2
                        && curShape.m_nY1 == pipeLine.m_nY1
                        && curShape.m_nY2 == pipeLine.m_nY2) {

                    removePolyline(entry.getKey());
                    entries.remove();
                }
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public void addShapeWithOptions(PipeLine pipeLine, String lineColor, double px, boolean isClickable) {
        try {
            AppState state = AppGlobals.getInstance().getState();
            // Endpoints pass through toMapPoint before display, and each pipe is drawn as a
            // single two-point segment.
            GeoPoint p1 = state.toMapPoint(new GeoPoint(pipeLine.m_nX1, pipeLine.m_nY1));
            GeoPoint p2 = state.toMapPoint(new GeoPoint(pipeLine.m_nX2, pipeLine.m_nY2));

            TLatLng latLng1 = toLatLng(p1);
            TLatLng latLng2 = toLatLng(p2);

            TPolylineOptions polygonOption = createPolylineOptions();
            final int color = Color.parseColor(lineColor);
            polygonOption = setPolylineColor(color, polygonOption);
            polygonOption = setPolylineWidth((float) px, polygonOption);
            addPolylinePoint(polygonOption, latLng1);
            addPolylinePoint(polygonOption, latLng2);

            final TPolyline polyline = addPolyline(googleMap, polygonOption);
            setPolylineClickable(polyline, isClickable);
            polylineItems.put(polyline, pipeLine);
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public void setItemPosition(MapItem item, GeoPoint position) {
        try {
            Map<MapItem, TMarker> layerMap = itemMarkers.get(item.getLayer());
            if(layerMap != null) {
                setMarkerPosition(getMarkerFor(item, layerMap), position);
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    /**
     * A click that clears a selection is used up by that. Only a click made with nothing selected
     * reports its location through listener.onCameraMove. The final selectMarker call also removes
     * any shown pipe info marker.
     */
    public void onMapClick(TLatLng latLng) {
        try {
            if(clearSelection() && listener != null) {
                GeoPoint location = toGeoPoint(latLng);
                listener.onCameraMove(location);
            }
            selectMarker(null);
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public void showItem(MapItem mapItem) {
        try {
            TMarker result = null;
            result = findMarker(mapItem);
            selectMarker(result);
            if (selectedMarker != null) {
                showInfoWindow(selectedMarker);
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public void setItemIcon(MapItem item, Bitmap bitmap) {
        try {
            TMarker marker = findMarker(item);
            TBitmapDescriptor iconDescriptor = createBitmapIcon(bitmap);
            if (marker != null) {
                setMarkerBitmap(marker, iconDescriptor);
            } else {
                Set<MapItem> clusteredItems = clusterGroups.get(item.getLayer());
                TClusterManager clusterManager = clusterManagers.get(item.getLayer());
                if (clusterManager != null && clusteredItems != null) {
                    if (clusteredItems.contains(item)) {
                        setClusterItemIcon(clusterManager, item, iconDescriptor);
                    }
                }
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public void onLowMemory() {
        try {
            if(targetMarker != null) {
                removeMarker(targetMarker);
                targetMarker = null;
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public void addPoints(Collection<LocationRecord> locations) {
        try {
            if (routePolyline != null) {
                removePolyline(routePolyline);
                routePolyline = null;
                routeItems.clear();
                routeItems = null;
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    public void onMarkerDragStart(TMarker marker) {

    }

    @Override
    public void setMapEnabled(boolean isEnable) {
        if(polylineItems != null) {
            for(TPolyline p : polylineItems.keySet()) {
                setPolylineClickable(p, isEnable);
            }
        }
    }

    @Override
    public void setShapesVisible(boolean visible) {
        if(polylineItems != null) {
            for(TPolyline p : polylineItems.keySet()) {
                setPolylineVisible(p, visible);
            }
        }
    }

    @Override
    public boolean clearSelectedMarker() {
        boolean result = true;
        try {
            result = clearSelection();
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
        return result;
    }

    @Override
    public void setLayerVisibility(boolean enable, MapItemType... types) {
        if(markerItems != null) {
            Collection<MapItem> someItems = getItemsIn(types);
            for (MapItem item : someItems) {
                TMarker marker = findMarker(item);
                setMarkerVisible(marker, enable);
            }
        }

        if (clusterManagers != null) {
            for (MapItemType clusteredType : types) {
                TClusterManager manager = clusterManagers.get(clusteredType);
                Set<MapItem> items = clusterGroups.get(clusteredType);
                if (manager != null && items != null) {
                    setClusterSetVisible(manager, items, enable);
                }
            }
        }
    }

    @Override
    public void setItemVisible(MapItem item, boolean visible) {
        setMarkerVisible(findMarker(item), visible);
    }

    @Override
    public boolean isReady() {
        return googleMap != null;
    }

    @Override
    public void removeLayers(MapItemType... types) {
        try {
            selectMarker(null);

            if (types != null) {
                for (MapItemType type : types) {
                    Map<MapItem, TMarker> layerMap = itemMarkers.get(type);
                    TClusterManager clusterManager = clusterManagers.get(type);

                    if (layerMap != null) {
                        Set<Map.Entry<MapItem,TMarker>> entrySet = layerMap.entrySet();
                        for(Map.Entry<MapItem, TMarker> curEntry : entrySet) {
                            removeMarker(curEntry.getValue());
                            markerItems.remove(curEntry.getValue());
                        }
                        layerMap.clear();
                    }

                    if (clusterManager != null) {
                        clearClusters(clusterManager);
                    }
                }
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    public View getInfoWindow(TMarker marker) {
        return null;
    }

    @Override
    public int countPoints(Collection<LocationRecord> wayPoints) {
        int resultCode;
        final AppState state = AppGlobals.getInstance().getState();
        try {
            Collection<TLatLng> markerLatLngs = new ArrayList<TLatLng>(wayPoints.size());
            for (LocationRecord recItem : wayPoints) {
                markerLatLngs.add(toLatLng(state.toMapPoint(recItem.m_cLoc)));
            }

            TPolylineOptions polylineOptions = createPolylineOptions();
            polylineOptions = setPolylineColor(0xff00ff00, polylineOptions);
            polylineOptions = setPolylineWidth(4.0f, polylineOptions);
            polylineOptions = setPolylineZIndex(3.0f, polylineOptions);
            addPolylinePoints(polylineOptions, markerLatLngs);

            if (routePolyline != null) {
                removePolyline(routePolyline);
                routePolyline = null;
            }

            routePolyline = addPolyline(googleMap, polylineOptions);
            routeItems = wayPoints;
            resultCode = 0;
        }  catch (Throwable t) {
            resultCode = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return resultCode;
    }

    @Override
    public void removeItem(MapItem item) {
        try {
            Map<MapItem, TMarker> layerMap = itemMarkers.get(item.getLayer());
            if (layerMap != null) {
                TMarker marker = layerMap.get(item);
                removeMarker(marker);
                layerMap.remove(item);
                markerItems.remove(marker);
                item.onRemove(this);
            }

            TClusterManager clusterManager = clusterManagers.get(item.getLayer());
            if (clusterManager != null) {
                removeFromCluster(clusterManager, item);
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public Collection<MapItem> getItemsIn(MapItemType... types) {
        Collection<MapItem> result = null;
        try {
            result = new ArrayList<MapItem>();
            for (MapItemType type : types) {
                Map<MapItem, TMarker> curItems = itemMarkers.get(type);
                if (curItems != null) {
                    result.addAll(curItems.keySet());
                }
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
        return result;
    }

    /**
     * Only plain item markers reach the listener. Info-window clicks on the pipe, location or
     * target marker find no item and are ignored.
     */
    public void onMarkerInfoClick(TMarker marker) {
        try {
            MapItem item = markerItems.get(marker);
            if (listener != null && item != null) {
                listener.onItemSelected(item);
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public boolean containsItem(MapItem mapItem) {
        boolean result = false;

        try {
            result = markerItems.containsValue(mapItem);
            Set<MapItem> itemsSet = clusterGroups.get(mapItem.getLayer());
            if (itemsSet != null) {
                if (result || itemsSet.contains(mapItem)) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
        return result;
    }

    @Override
    public void onPause() {
        try {
            if(mapView != null) {
                onMapResume(mapView);
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (mapView != null) {
                onMapPause(mapView);
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    /**
     * A click on the current-location marker is reported as listener.onMapReady; clicks on other
     * markers are ignored here.
     */
    public void onLocationMarkerClick(final TMarker marker) {
        try {
            if(listener != null && marker.equals(locationMarker)) {
                listener.onMapReady();
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    /**
     * The item builds its own info view for plain item markers. Other markers, such as the pipe
     * marker, get null.
     */
    public View getInfoWindowContents(TMarker marker) {
        try {
            final Context context = mapView.getContext();
            if (context != null) {
                final MapItem item = markerItems.get(marker);
                if (item != null) {
                    return item.createView(context);
                }
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
        return null;
    }

    @Override
    public void clearMap() {
        try {
            if(mapView != null) {
                onMapCreate(mapView);
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public void startTracking() {
        try {
            if(locationMarker != null) {
                removeMarker(locationMarker);
                locationMarker = null;
            }
            if(accuracyCircle != null) {
                removeCircle(accuracyCircle);
                accuracyCircle = null;
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    /**
     * Every cluster manager is first told to drop the clicked marker. Then the marker is selected
     * and the listener decides the returned value. item is null for the location, target and pipe
     * markers. If listener is null, the error is logged and false is returned.
     */
    public boolean onMarkerClick(TMarker marker) {
        boolean result = false;
        try {
            for(TClusterManager clusterManager : clusterManagers.values()) {
                removeMarkerFromCluster(clusterManager, marker);
            }

            MapItem item = markerItems.get(marker);
            selectMarker(marker);

            result = listener.onItemClick(item);
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
        return result;
    }

    /**
     * The clicked polyline goes to showPipeInfo, which replaces any marker selection with that
     * pipe's info window.
     */
    public void onPolylineClick(TPolyline polyline) {
        showPipeInfo(polyline);
    }

    @Override
    public int getItemCount() {
        int resultCode = 0;
        try {
            if (routePolyline != null) {
                removePolyline(routePolyline);
                routePolyline = null;
            }
        } catch (Throwable t) {
            resultCode = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        return resultCode;
    }

    @Override
    public void refresh() {
        try {
            if(mapView != null) {
                onMapStart(mapView);
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public void clearShapes() {
        try {
            if(polylineItems != null) {
                Set<TPolyline> polySet = polylineItems.keySet();
                for(TPolyline p : polySet) {
                    removePolyline(p);
                }
                polylineItems.clear();
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public List<PipeLine> getShapes() {
        List<PipeLine> listResult = null;
        try {
            if(polylineItems != null && !polylineItems.isEmpty()) {
                listResult = new ArrayList<PipeLine>();
                for (PipeLine item : polylineItems.values()) {
                    listResult.add(item);
                }
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
        return listResult;
    }

    /**
     * While the current-location marker is dragged, each drag event reports the marker's current
     * position through listener.onMapClick.
     */
    public void onMarkerDrag(TMarker marker) {
        try {
            if(listener != null && marker.equals(locationMarker)) {
                GeoPoint geoPoint = toGeoPoint(getMarkerPosition(marker));
                listener.onMapClick(geoPoint);
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }
}
