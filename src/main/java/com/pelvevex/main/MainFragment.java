/*
 * Runs the main map screen: it binds the layout's buttons, indicators and settings drawer, turns
 * presenter calls into view and map changes, and forwards taps, mode switches and map events to
 * the presenter. onCreate creates a SamplingPresenter, onViewCreated binds views and builds the
 * settings panel, onStart attaches listeners, and initMap creates the map controller once app
 * state exists and the fragment is visible, retried from count. Points sent to the map go through
 * AppState.toMapPoint and points coming from it through fromMapPoint. Many methods catch any
 * Throwable, log it and return EC_ExceptionOccur, null or a default value instead of 0.
 */
package com.pelvevex.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButton;

import com.teltevo.config.AppSetting;
import com.teltevo.config.Constants;
import com.teltevo.config.SampleEnums;
import com.teltevo.f.model.Leak;
import com.teltevo.f.model.PipeLine;
import com.teltevo.f.model.Sensor;
import com.teltevo.f.model.Sop;
import com.teltevo.f.model.Zone;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.f.session.LocationRecord;
import com.teltevo.f.session.PartnerInfo;
import com.teltevo.f.session.Task;
import com.teltevo.velocity.Velocity;
import com.teltevo.filter.NoiseMode;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.pelvevex.R;
import com.pelvevex.TasksDialogFragment;
import com.pelvevex.UsersDialogFragment;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.pelvevex.globals.MainController;
import com.pelvevex.globals.enums.DistanceUnit;
import com.pelvevex.globals.enums.TestMode;
import com.pelvevex.main.items.CorrelationHolder;
import com.pelvevex.map.items.MapItemType;
import com.pelvevex.main.items.SampleItem;
import com.pelvevex.map.marker.FixedLeakMarker;
import com.pelvevex.map.marker.FixedSensorMarker;
import com.pelvevex.map.marker.SopMarker;
import com.pelvevex.map.MapController;
import com.pelvevex.map.MapItem;
import com.pelvevex.map.MapListener;
import com.pelvevex.map.MapType;
import com.pelvevex.map.google.GoogleMapView;
import com.pelvevex.map2.GoogleMapController;
import com.pelvevex.settings.MeasurementView;
import com.pelvevex.settings.SettingsDrawerView;
import com.views.SegmentedRadioGroup;
import com.rentatro.NetworkMonitor.NetworkState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MainFragment extends Fragment implements DrawerLayout.DrawerListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, MapListener, TrackingSession {
    /**
     * Created in onCreate as a SamplingPresenter that is given this fragment. Taps, mode changes
     * and map events are forwarded to it, and it drives the screen back through the
     * TrackingSession methods below.
     */
    private TrackingService presenter;
    /**
     * Set by onResume when the map controller does not exist yet, so that initMap refreshes the
     * controller right after creating it. It is not reset afterwards.
     */
    private boolean resumePending = false;
    /**
     * Mirrors the left drawer: set in onDrawerOpened, cleared in onDrawerClosed and in isChecked
     * after closing. The menu toggle, back handling and setLayerStateByName read this flag instead
     * of querying drawerLayout.
     */
    private boolean drawerOpen = false;

    // region Views
    private DrawerLayout drawerLayout;
    private View innerContainer;
    private ImageView locateMeButton;
    private LinearLayout correlationLayout;
    private LinearLayout partnerStatusLayout;
    private LinearLayout pipeTypeLayout;
    private LinearLayout taskCountLayout;

    private ImageView sampleButton, filterButton, equalizerButton, addressButton,
            irCameraButton, chatButton, distanceButton;
    private ImageView sensorInIndicator;
    private ImageView connectionIndicator;
    private ImageView gnssIndicator;
    private ImageView gpsIndicator;
    private ImageView locationPinButton;
    private SegmentedRadioGroup modeSwitch;
    private TextView versionText;
    private TextView offlineTitleText;

    private TextView gpsDetectionText;
    private TextView gpsStableText;
    private TextView userCorrelationStatusText;
    private TextView selectPartnerText;
    private TextView partnerNameText;
    private TextView partnerStatusText;
    private TextView taskSamplesCountText;
    private TextView velocityText;
    private TextView velocityUnitsText;
    private TextView currentTaskText;
    private View menuButton;
    private View layersButton;
    private View heartbeatView;
    private RelativeLayout bottomLine;
    private RelativeLayout settingsContainer;
    private PlaceAutocompleteFragment placeSearchFragment;
    private EditText searchInput;
    private TextView notificationView;
    /**
     * Posted with a 4000 ms delay by setLayerStateByName. If it runs before notificationHideTime,
     * because a later notification pushed that time back, it reposts itself for the remaining
     * time; otherwise refresh hides the notification. Example: a message at t=0 sets the time to
     * 4000, another at t=3000 moves it to 7000, and the run at 4000 sees 4000 < 7000 and reposts
     * for 3000 ms.
     */
    private Runnable hideNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() > notificationHideTime) {
                refresh();
            } else {
                notificationView.postDelayed(this, notificationHideTime - System.currentTimeMillis());
            }
        }
    };

    private ZoomButton zoomInButton;
    private ZoomButton zoomOutButton;


    private ImageView fixLayerButton;
    private LinearLayout searchAddressLayout;
    // endregion

    private boolean notificationShowing;
    /**
     * Wall-clock time in ms after which hideNotificationRunnable may hide the notification.
     * notificationShowing above is true from the fade-in until refresh slides the view out, so
     * repeated messages don't restart the fade-in.
     */
    private long notificationHideTime;
    /**
     * Last distance icon state applied by setDistanceMeasurementIcon. Because it starts false, a
     * first call with false leaves the layout's own drawable in place.
     */
    private boolean distanceMeasurementOn = false;
    /**
     * Toast currently shown by setLayerStateByName. It is cancelled before a new one is made, so
     * layer messages replace each other rather than queue up.
     */
    private Toast notificationToast;
    /**
     * Built in onViewCreated as a SettingsDrawerView and kept across view recreation. onStart and
     * onViewCreated cast it back to SettingsDrawerView, and count only ticks it while it is shown.
     */
    private MeasurementView settingsPanel;
    /**
     * Null until initMap succeeds. Methods that may run earlier check it; the others throw on null
     * and log the failure through their catch.
     */
    private MapController mapController;
    /**
     * Drawable id last set on sampleButton by setSampleButtonImage or setSampleAbortImage. Both
     * write it, so a switch between the normal and abort images is applied and a repeat of the
     * same image is skipped; 0 means none has been set yet.
     */
    private int sampleButtonRes = 0;
    /**
     * Drawable id last set by setFilterMode. It starts at 0, which no resource id takes, so the
     * first call always sets an icon.
     */
    private int filterIconRes;

    /**
     * Partner picker kept between showPartnerList calls, so a dialog that is still added is
     * updated in place instead of another one being stacked on top.
     */
    private UsersDialogFragment partnerListDialog;

    /**
     * Creates the map controller for the provider chosen in AppState, attaches it to the mapView
     * frame with this fragment as its MapListener, and restores it without a saved Bundle. count
     * calls it while mapController is null.
     */
    private void initMap() {
        try {
            AppState state = AppGlobals.getInstance().getState();
            // The controller is created once, only after state exists and the fragment is visible.
            // Earlier calls leave mapController null and count tries again. drawerLayout must
            // already be bound by bindViews.
            if (state != null && mapController == null && isShown()) {
                final FrameLayout mapView = (FrameLayout) drawerLayout.findViewById(R.id.mapView);
                com.pelvevex.globals.enums.MapType mapProvider = state.getMapImplementation();
                // A provider other than these two leaves mapController null; attachView then
                // throws, the Throwable is logged, and the next count call tries again.
                switch (mapProvider) {
                    case GoogleMap:
                        mapController = new GoogleMapController();
                        break;
                    case AMap:
                        mapController = new GoogleMapView();
                        break;
                }
                mapController.attachView(mapView, this);
                mapController.restoreState(null);
                // onResume ran before the controller existed, so the refresh it would have done is
                // done here instead.
                if (resumePending) {
                    mapController.refresh();
                }
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    /**
     * Wires the buttons to onClick, the mode switch to onCheckedChanged and the drawer to the
     * drawer callbacks. It runs from onStart, after onViewCreated has bound the fields. Returns 0,
     * or EC_ExceptionOccur if a view was missing, in which case the listeners after that point
     * stay unset.
     */
    private int bindListeners() {
        int result = Constants.EC_ExceptionOccur;
        try {
            modeSwitch.setOnCheckedChangeListener(this);
            sampleButton.setOnClickListener(this);
            locateMeButton.setOnClickListener(this);
            fixLayerButton.setOnClickListener(this);
            currentTaskText.setOnClickListener(this);
            locationPinButton.setOnClickListener(this);
            distanceButton.setOnClickListener(this);
            filterButton.setOnClickListener(this);
            equalizerButton.setOnClickListener(this);
            selectPartnerText.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            irCameraButton.setOnClickListener(this);
            chatButton.setOnClickListener(this);
            layersButton.setOnClickListener(this);
            // While a ZoomButton is held it repeats its click every 300 ms, so holding zoomIn or
            // zoomOut keeps calling the controller's zoomIn or zoomOut through onClick.
            zoomInButton.setZoomSpeed(300);
            zoomOutButton.setZoomSpeed(300);
            addressButton.setOnClickListener(this);
            zoomInButton.setOnClickListener(this);
            zoomOutButton.setOnClickListener(this);
            drawerLayout.setDrawerListener(this);
            // A picked place is handed to presenter.selectSample with its text and a GeoPoint;
            // errors from the autocomplete are only logged under the tag AQS.
            placeSearchFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                @Override
                public void onError(Status status) {
                    Log.d("AQS", status.toString());
                }

                @Override
                public void onPlaceSelected(Place place) {
                    GeoPoint point = new GeoPoint(place.b().b, place.b().a);
                    String address = place.a().toString();
                    presenter.selectSample(address, point);
                }
            });
            result = 0;
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
        return result;
    }

    /**
     * Passes through to the controller's onLowMemory; showPartner uses it when no partner is set.
     * Unlike reloadMap it has no null check, so before initMap the call throws and is logged.
     */
    private void refreshMap() {
        try {
            mapController.onLowMemory();
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    /**
     * Brings back the select-partner prompt and hides the partner status row; each visibility is
     * written only when it differs from the current one.
     */
    private void showSelectPartner() {
        try {
            if (selectPartnerText.getVisibility() != View.VISIBLE) {
                selectPartnerText.setVisibility(View.VISIBLE);
            }
            if (partnerStatusLayout.getVisibility() != View.GONE) {
                partnerStatusLayout.setVisibility(View.GONE);
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    /**
     * Converts the partner's stored location with AppState.toMapPoint and animates the map to it,
     * passing the GPS accuracy along with latitude and longitude.
     */
    private void showPartnerLocation(PartnerInfo partner) {
        try {
            GeoPoint partnerGeoPoint = AppGlobals.getInstance().getState()
                    .toMapPoint(partner.m_cLocation);
            mapController.animateTo(partnerGeoPoint.m_nLatitude, partnerGeoPoint.m_nLongitude,
                    partnerGeoPoint.m_nGPSAccuracy);
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    /**
     * Swaps the prompt for the status row and fills it. The status text is the correlation
     * sub-state when the partner is in CORRELATION mode, otherwise its main state; it is green for
     * a partner marked slave and black otherwise. partnerGnss goes into the user correlation
     * status view.
     */
    private void showPartnerInfo(PartnerInfo m_cPartnerInfo, String partnerGnss) {
        try {
            String name = m_cPartnerInfo.m_tUserName;
            final String partnerState;
            if (m_cPartnerInfo.MainState == SampleEnums.AppMode.CORRELATION) {
                partnerState = m_cPartnerInfo.CorrelationState.DisplayName;
            } else {
                partnerState = m_cPartnerInfo.MainState.DisplayName;
            }
            boolean isSlave = m_cPartnerInfo.m_bIsSlave;
            if (selectPartnerText.getVisibility() != View.GONE) {
                selectPartnerText.setVisibility(View.GONE);
            }
            if (partnerStatusLayout.getVisibility() != View.VISIBLE) {
                partnerStatusLayout.setVisibility(View.VISIBLE);
            }
            userCorrelationStatusText.setText(partnerGnss);
            partnerNameText.setText(name);
            partnerStatusText.setText(partnerState);
            if (isSlave) {
                partnerStatusText.setTextColor(Color.GREEN);
            } else {
                partnerStatusText.setTextColor(Color.BLACK);
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    /**
     * Looks up every view field. Correlation, velocity and task count children are searched inside
     * their parent layouts, so those parents must be found first. Returns 0, or EC_ExceptionOccur
     * when a cast fails or a missing parent is dereferenced; onViewCreated then skips the settings
     * panel setup.
     */
    private int bindViews(View v) {
        int result = Constants.EC_ExceptionOccur;
        try {
            drawerLayout = (DrawerLayout) v.findViewById(R.id.drawerLayout);
            modeSwitch = (SegmentedRadioGroup) v.findViewById(R.id.segmentedControlMode);
            sampleButton = (ImageView) v.findViewById(R.id.buttonSample);
            menuButton = v.findViewById(R.id.button_menu);
            versionText = (TextView) v.findViewById(R.id.textViewVersionName);
            offlineTitleText = (TextView) v.findViewById(R.id.textViewOfflineTitle);
            gpsDetectionText = (TextView) v.findViewById(R.id.textViewIndicatorGpsDetection);
            gpsStableText = (TextView) v.findViewById(R.id.textViewIndicatorGpsDetectionStable);
            innerContainer = v.findViewById(R.id.innerContainer);
            locateMeButton = (ImageView) v.findViewById(R.id.buttonLocateMe);
            heartbeatView = v.findViewById(R.id.viewHeartbeat);
            sensorInIndicator = (ImageView) v.findViewById(R.id.imageViewIndicatorSensorIn);
            connectionIndicator = (ImageView) v.findViewById(R.id.imageViewIndicatorConnection);
            gnssIndicator = (ImageView) v.findViewById(R.id.imageViewIndicatorGnss);
            gpsIndicator = (ImageView) v.findViewById(R.id.imageViewIndicatorGps);
            filterButton = (ImageView) v.findViewById(R.id.buttonFilter);
            equalizerButton = (ImageView) v.findViewById(R.id.buttonAudioEqualizer);
            irCameraButton = (ImageView) v.findViewById(R.id.imageViewIrCamera);
            chatButton = (ImageView) v.findViewById(R.id.imageViewChat);
            locationPinButton = (ImageView) v.findViewById(R.id.buttonManualPosition);
            fixLayerButton = (ImageView) v.findViewById(R.id.imageViewFixLayer);
            distanceButton = (ImageView) v.findViewById(R.id.imageViewDistanceMeasurement);
            addressButton = (ImageView) v.findViewById(R.id.imageViewAddressNavigation);
            zoomInButton = (ZoomButton) v.findViewById(R.id.zoomIn);
            zoomOutButton = (ZoomButton) v.findViewById(R.id.zoomOut);
            correlationLayout = (LinearLayout) v
                    .findViewById(R.id.linearLayoutCorrelationViews);
            partnerStatusLayout = (LinearLayout) correlationLayout
                    .findViewById(R.id.linearLayoutPartnerStatus);
            pipeTypeLayout = (LinearLayout) v
                    .findViewById(R.id.linearLayoutMainScreenPipeType);
            taskCountLayout = (LinearLayout) v
                    .findViewById(R.id.linearLayoutMainScreenTaskSamplesCount);
            searchAddressLayout = (LinearLayout) v
                    .findViewById(R.id.linearLayoutSearchAddressContainer);
            bottomLine = (RelativeLayout) v
                    .findViewById(R.id.bottomLine);
            settingsContainer = (RelativeLayout) v.findViewById(R.id.settingsMainContainer);
            notificationView = (TextView) v.findViewById(R.id.textViewNotification);
            currentTaskText = (TextView) v.findViewById(R.id.textViewCurrentTaskName);
            userCorrelationStatusText = (TextView) correlationLayout
                    .findViewById(R.id.textViewUserCorrelationStatus);
            selectPartnerText = (TextView) correlationLayout
                    .findViewById(R.id.textViewSelectPartner);
            partnerNameText = (TextView) correlationLayout
                    .findViewById(R.id.correlationPartnerName);
            partnerStatusText = (TextView) correlationLayout
                    .findViewById(R.id.correlationPartnerStatus);
            taskSamplesCountText = (TextView) taskCountLayout
                    .findViewById(R.id.textViewMainScreenTaskSamplesCount);
            velocityText = (TextView) pipeTypeLayout
                    .findViewById(R.id.textViewMainScreenVelocityValue);
            velocityUnitsText = (TextView) pipeTypeLayout
                    .findViewById(R.id.textViewVelocityUnits);
            layersButton = v.findViewById(R.id.buttonLayersManager);
            // TextView scrolls marquee-ellipsized text only while selected, so this keeps a long
            // task name moving when the layout uses marquee.
            currentTaskText.setSelected(true);
            // The autocomplete fragment is a child fragment declared in this layout, so it is
            // found through the child fragment manager; its search box is a view inside this
            // hierarchy, and getSearchText reads it.
            placeSearchFragment = (PlaceAutocompleteFragment)
                    getChildFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
            searchInput = (EditText) v.findViewById(R.id.place_autocomplete_search_input);
            searchInput.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
            result = 0;
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
        return result;
    }

    /**
     * Switches the tool row between correlation and survey: true shows chat and the correlation
     * panel and hides the filter and equalizer buttons, false does the reverse. setMode calls it
     * on each mode change.
     */
    @Override
    public int setCorrelationVisible(boolean visible) {
        int result = Constants.EC_ExceptionOccur;
        int correlationVisibility = visible ? View.VISIBLE : View.GONE;
        int surveyVisibility = visible ? View.GONE : View.VISIBLE;
        try {
            chatButton.setVisibility(correlationVisibility);
            correlationLayout.setVisibility(correlationVisibility);
            filterButton.setVisibility(surveyVisibility);
            equalizerButton.setVisibility(surveyVisibility);
            result = 0;
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
        return result;
    }

    // region Interface Implementation
    @Override
    public int hideMapControls() {
        // Delegates to setMapControlsVisible, which logs its own failures, so this returns 0 in
        // every case.
        setMapControlsVisible(false);
        return 0;
    }

    @Override
    public int showMapControls() {
        setMapControlsVisible(true);
        return 0;
    }

    @Override
    public MapController getMapController() {
        return mapController;
    }

    /**
     * Turns every MapItemType layer visible; before initMap the call throws and EC_ExceptionOccur
     * is returned.
     */
    @Override
    public int showAllFeatures() {
        int result = Constants.EC_ExceptionOccur;
        try {
            mapController.setLayerVisibility(true, MapItemType.values());
            result = 0;
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }

        return result;
    }

    /**
     * Returns the pipe shapes drawn by drawZone, or null when the map is not created yet or the
     * call fails.
     */
    @Override
    public List<PipeLine> getPipes() {
        List<PipeLine> pipes = null;
        try {
            if (mapController != null) {
                pipes = mapController.getShapes();
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
        return pipes;
    }

    /**
     * Null-checked counterpart of refreshMap; both pass through to the controller's onLowMemory.
     */
    @Override
    public void reloadMap() {
        try {
            if (mapController != null) {
                mapController.onLowMemory();
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    /**
     * Shows the velocity row only in CORRELATION mode. With auto velocity it reads Auto and the
     * units are hidden; otherwise the stored value, converted from meters to the selected distance
     * unit, is rounded, so a converted 1234.6 shows as 1235. Texts and visibility are written only
     * when they differ from what is displayed.
     */
    @Override
    public void updateVelocityDisplay() {
        try {
            AppState state = AppGlobals.getInstance().getState();
            TestMode mode = state.getTestMode();
            Velocity velocity = state.getVelocity();
            int visibility = mode == TestMode.CORRELATION ? View.VISIBLE : View.GONE;
            pipeTypeLayout.setVisibility(visibility);
            if (state.isAutoVelocity()) {
                velocityText.setText("Auto");
                if (velocityUnitsText.getVisibility() != View.GONE) {
                    velocityUnitsText.setVisibility(View.GONE);
                }
            } else {
                DistanceUnit units = state.getDistanceUnit();
                final String currentVel = velocityText.getText().toString();
                final String currentUnits = velocityUnitsText.getText().toString();
                final double convertedValue = units.convertFromMeters(velocity.getValue());
                final String newVelocity = String.valueOf(Math.round(convertedValue));
                String unit = getString(units.velocityTitleRes);
                if (!currentVel.equals(newVelocity)) {
                    velocityText.setText(String.valueOf(Math.round(convertedValue)));
                }
                if (!currentUnits.equals(unit)) {
                    velocityUnitsText.setText(units.velocityTitleRes);
                }
                if (velocityUnitsText.getVisibility() != View.VISIBLE) {
                    velocityUnitsText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    /**
     * Puts the no-task message in the task name view; getTaskName then returns that message.
     */
    @Override
    public void showNoTaskName() {
        try {
            currentTaskText.setText(R.string.message_no_task);
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    /**
     * Falls back to MapType.NORMAL when the controller is missing or throws.
     */
    @Override
    public MapType getDisplayMode() {
        MapType result = MapType.NORMAL;
        try {
            result = mapController.getMapType();
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
        return result;
    }

    /**
     * As soon as the map reports ready, the presenter's manual placement is cancelled.
     */
    @Override
    public void onMapReady() {
        try {
            presenter.cancelManualPlacement();
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    /**
     * Returns the autocomplete box text, or null if the box was never bound.
     */
    @Override
    public String getSearchText() {
        String result = null;
        try {
            result = searchInput.getText().toString();
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
        return result;
    }

    /**
     * Maps the noise mode to an icon: Simple and Adaptive get their own on icons, every other mode
     * the off icon. The button is touched only when the icon changes. It always returns 0, and
     * with no catch an unbound button throws to the caller.
     */
    @Override
    public int setFilterMode(NoiseMode mode) {
        int filterIconId = R.drawable.ic_filter_off;
        switch (mode) {
            case Simple:
                filterIconId = R.drawable.ic_filter_on;
                break;
            case Adaptive:
                filterIconId = R.drawable.ic_filter_on_adaptive;
                break;
        }
        if (filterIconRes != filterIconId) {
            filterIconRes = filterIconId;
            filterButton.setImageResource(filterIconId);
        }
        return 0;
    }

    /**
     * A null partner means none is selected: the map is refreshed through refreshMap and the
     * select prompt returns. Otherwise the map animates to the partner and the status row is
     * filled. The helpers catch their own errors, so this returns 0 even when one of them failed.
     */
    @Override
    public int showPartner(PartnerInfo m_cPartnerInfo, String partnerGnss) {
        int result = Constants.EC_ExceptionOccur;
        try {
            if (m_cPartnerInfo == null) {
                refreshMap();
                showSelectPartner();
            } else {
                showPartnerLocation(m_cPartnerInfo);
                showPartnerInfo(m_cPartnerInfo, partnerGnss);
            }
            result = 0;
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }

        return result;
    }

    /**
     * Draws one zone: each pipe as a shape, then SOP, leak and sensor markers as visible items.
     * clearZone clears all shapes and the FIXED_LEAK, SOP and FIXED_SENSOR layers. A null list or
     * missing controller stops the drawing at that point, and items already added stay on the map.
     */
    @Override
    public int drawZone(Zone m_cZone, boolean showBlock) {
        int result = Constants.EC_ExceptionOccur;
        try {
            for (PipeLine pipe : m_cZone.m_caPipeLine) {
                // line width grows with the pipe diameter
                float width = (float) (Math.pow(pipe.getDiameterInch(), 0.47712125471966244)
                        * 2.126657261783968D);
                // Example: for a 1 inch pipe the power term is 1, so the width is about 2.13;
                // since the exponent is below 1, larger diameters widen the line less than in
                // proportion.
                mapController.addShapeWithOptions(pipe, pipe.getColor(), width, showBlock);
            }
            for (Sop sop : m_cZone.m_caSOP) {
                SopMarker sopItem = new SopMarker(sop.m_nID,
                        new GeoPoint(sop.m_nLongitude, sop.m_nLatitude),
                        sop.m_nStateValue, sop.m_tStreetAddress, sop.m_tComment, sop.m_tAvizarName,
                        sop.m_tAssetId);
                mapController.putItem(sopItem, true);
            }
            for (Leak leak : m_cZone.m_caLeak) {
                FixedLeakMarker fixedLeak = new FixedLeakMarker(leak);
                mapController.putItem(fixedLeak, true);
            }
            for (Sensor sensor : m_cZone.m_caSensors) {
                FixedSensorMarker fixedSensor = new FixedSensorMarker(sensor);
                mapController.putItem(fixedSensor, true);
            }
            result = 0;
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
        return result;
    }

    /**
     * Hides the SAMPLE layer as a whole; setSampleLayersVisible or showAllFeatures turn it back
     * on.
     */
    @Override
    public int hideSampleLayer(MapItem marker) {
        int result = Constants.EC_ExceptionOccur;
        try {
            mapController.setLayerVisibility(false, new MapItemType[]{MapItemType.SAMPLE});
            result = 0;
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
        return result;
    }

    /**
     * Adds a sample through showItem. Unlike setSampleVisible there is no null check, so before
     * initMap the call logs and returns EC_ExceptionOccur.
     */
    @Override
    public int addSample(SampleItem sampleItem) {
        int result = Constants.EC_ExceptionOccur;
        try {
            mapController.showItem(sampleItem);
            result = 0;
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
        return result;
    }

    /**
     * Removes one sample item; clearSamples removes the whole layer.
     */
    @Override
    public int removeSample(SampleItem sampleItem) {
        int result = Constants.EC_ExceptionOccur;
        try {
            mapController.removeItem(sampleItem);
            result = 0;
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
        return result;
    }

    /**
     * Puts the item with the given visibility. Before the map exists the call is skipped and 0 is
     * still returned.
     */
    @Override
    public int setSampleVisible(SampleItem sampleItem, boolean isVisible) {
        int result = Constants.EC_ExceptionOccur;
        try {
            if (mapController != null) {
                mapController.putItem(sampleItem, isVisible);
            }
            result = 0;
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
        return result;
    }

    /**
     * The NetworkState carries both the icon and the background resource. Before bindViews the
     * indicator is null and nothing is drawn, but 0 is returned.
     */
    @Override
    public int setConnectionStatus(NetworkState networkState) {
        int result = Constants.EC_ExceptionOccur;
        try {
            if (connectionIndicator != null) {
                connectionIndicator.setImageResource(networkState.iconRes);
                connectionIndicator.setBackgroundResource(networkState.colorRes);
            }
            result = 0;
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }

        return result;
    }

    /**
     * A non-null name is shown as given; null shows the no-task message.
     */
    @Override
    public int setTaskName(String taskName) {
        int result = Constants.EC_ExceptionOccur;
        try {
            if (taskName != null) {
                currentTaskText.setText(taskName);
            } else if (currentTaskText.getText() != getString(R.string.message_no_task)) {
                currentTaskText.setText(getString(R.string.message_no_task));
            }
            result = 0;
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
        return result;
    }

    /**
     * Shows the task picker on the activity held by AppGlobals rather than on this fragment's own
     * activity.
     */
    @Override
    public int showSelectionDialog(List<Task> tasks) {
        int result = Constants.EC_ExceptionOccur;
        try {
            Activity ctx = AppGlobals.getInstance().getActivity();
            TasksDialogFragment.newInstance(tasks, true).show(ctx.getFragmentManager(), null);
            result = 0;
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }

        return result;
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * Resolves the string resource and shows it as a layer message through setLayerStateByName.
     */
    @Override
    public void setLayerState(int resource, boolean shown, boolean addToColapsed) {
        try {
            setLayerStateByName(getString(resource), shown, addToColapsed);
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        drawerOpen = true;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    // endregion

    @Override
    public void centerMap(GeoPoint sensor) {
        // Zooms to the converted point at zoom level 19; nothing happens before the map exists.
        try {
            AppState state = AppGlobals.getInstance().getState();
            if (mapController != null) {
                mapController.zoomTo(state.toMapPoint(sensor), 19);
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    /**
     * Mirrors the mode on the segmented switch without calling back into the presenter, since the
     * listener is detached around each change. A mode sharing IDLE's segment id clears the
     * selection; other modes check their segment only when a different one is checked. The
     * correlation views then follow the mode.
     */
    @Override
    public void setMode(TestMode mode) {
        try {
            boolean isVisible = mode == TestMode.CORRELATION;
            int savetCheckId = modeSwitch.getCheckedRadioButtonId();
            if (mode.getSegmentId() == TestMode.IDLE.getSegmentId()) {
                modeSwitch.setOnCheckedChangeListener(null);
                modeSwitch.clearCheck();
                modeSwitch.setOnCheckedChangeListener(MainFragment.this);
            } else if (savetCheckId != mode.getSegmentId()) {
                modeSwitch.setOnCheckedChangeListener(null);
                modeSwitch.check(mode.getSegmentId());
                modeSwitch.setOnCheckedChangeListener(MainFragment.this);
            }
            setCorrelationVisible(isVisible);
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    /**
     * GRAY, YELLOW and GREEN pick their own circles; any other level keeps the dark red default.
     */
    @Override
    public void setGnssLevel(SamplingPresenter.StatusColor gnssLevel) {
        try {
            int res = R.drawable.circle_red_dark;
            switch (gnssLevel) {
                case GRAY:
                    res = R.drawable.circle_gray_dark;
                    break;
                case YELLOW:
                    res = R.drawable.circle_yellow;
                    break;
                case GREEN:
                    res = R.drawable.circle_green_dark;
                    break;
                default:
                    break;
            }
            gnssIndicator.setBackgroundResource(res);
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }

    }

    /**
     * Places the leak item at the converted location, then hands the location history to the
     * controller's countPoints.
     */
    @Override
    public void updateSampleLayer(MapItem<CorrelationHolder> leakItem, GeoPoint location,
                                  Collection<LocationRecord> pointsHistory, double distance,
                                  double pipeAngle) {
        try {
            leakItem.addTo(AppGlobals.getInstance().getState().toMapPoint(location), mapController);
            mapController.countPoints(pointsHistory);
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    /**
     * Passes the display mode straight to the controller; before the map exists the failure is
     * logged and ignored.
     */
    @Override
    public void setMapType(MapType displayMode) {
        try {
            mapController.setMapType(displayMode);
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    /**
     * Shows a layer message in one of three ways. If the host asks for toasts, a long toast at the
     * bottom replaces any earlier one. Otherwise an open drawer hands it to the settings panel,
     * and a closed drawer slides in the map notification view. With isVisible true the message can
     * be tapped away and hides itself after 4000 ms; with false it stays until refresh runs.
     * forceOff only reaches the settings panel.
     */
    @Override
    public void setLayerStateByName(String name, boolean isVisible, boolean forceOff) {
        try {
            MainController host = AppGlobals.getInstance().getActivity();
            if (host != null) {
                if (host.shouldShowToast()) {
                    // The host is cast to Context for the toast; a host that is not one throws and
                    // the error is logged.
                    final Context context = (Context) host;
                    if (notificationToast != null) {
                        notificationToast.cancel();
                    }
                    notificationToast = Toast.makeText(context, name, Toast.LENGTH_LONG);
                    notificationToast.setGravity(Gravity.BOTTOM, 0, 10);
                    notificationToast.show();
                } else {
                    if (drawerOpen) {
                        settingsPanel.setLayerStateByName(name, isVisible, forceOff);
                    } else {
                        Animation fadeIn = AnimationUtils.makeInAnimation(getActivity(), true);
                        Animation fadeOut = AnimationUtils.makeOutAnimation(getActivity(), false);
                        notificationView.setPadding(
                                getResources().getDimensionPixelSize(R.dimen.notification_padding),
                                getResources().getDimensionPixelSize(R.dimen.notification_padding),
                                getResources().getDimensionPixelSize(R.dimen.notification_bottom_padding),
                                getResources().getDimensionPixelSize(R.dimen.notification_bottom_padding));
                        //Show
                        fadeIn.setAnimationListener(
                                new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        notificationView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                    }
                                });
                        //Hide
                        fadeOut.setAnimationListener(
                                new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        notificationView.setVisibility(View.GONE);
                                    }
                                });
                        // The slide-in runs only for the first message; later ones arriving while
                        // it shows only replace the text.
                        if (!notificationShowing) {
                            notificationView.startAnimation(fadeIn);
                            notificationShowing = true;
                        }
                        notificationView.setText(name);
                        if (isVisible) {
                            notificationView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    refresh();
                                }
                            });
                            // Each visible message moves the hide time to 4000 ms from now and
                            // posts another check; earlier posts that fire too soon repost
                            // themselves, so the last message gets its full 4000 ms.
                            notificationHideTime = System.currentTimeMillis() + 4000;
                            notificationView.postDelayed(hideNotificationRunnable, 4000);
                        } else {
                            // A message that is not visible cancels the pending hide and the tap
                            // handler, so it stays until refresh is called.
                            notificationView.removeCallbacks(hideNotificationRunnable);
                            notificationView.setOnClickListener(null);
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    /**
     * Sends the location history to the controller for drawing; skipped before the map exists.
     */
    @Override
    public void updateMarkers(Collection<LocationRecord> pointsHistory) {
        try {
            if (mapController != null) {
                mapController.addPoints(pointsHistory);
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    /**
     * Offline turns the bottom line yellow, shows the offline title and sets the heartbeat red.
     * Going back online restores the white line and hides the title, but leaves the heartbeat to
     * setHeartbeatRes.
     */
    @Override
    public void setOfflineMode(boolean isOffline) {
        int offlineVisible = isOffline ? View.VISIBLE : View.GONE;
        int lineColor = isOffline ? Color.YELLOW : Color.WHITE;
        try {
            bottomLine.setBackgroundColor(lineColor);
            offlineTitleText.setVisibility(offlineVisible);
            if (isOffline) {
                heartbeatView.setBackgroundResource(R.drawable.circle_red_dark);
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    /**
     * Returns 0 once the list reaches a dialog, or EC_ExceptionOccur when the activity from
     * AppGlobals is null or showing fails.
     */
    @Override
    public int showPartnerList(List<PartnerInfo> partners) {
        int result = Constants.EC_ExceptionOccur;
        try {
            Activity ctx = AppGlobals.getInstance().getActivity();
            // While the dialog is open it receives the new list through updateUsers; otherwise
            // a new one is shown with this list, at once, so that a list following right after
            // (the stored one, then the server's) reaches it.
            if (partnerListDialog != null && partnerListDialog.isAdded()) {
                partnerListDialog.updateUsers(partners);
            } else {
                partnerListDialog = UsersDialogFragment.newInstance(ctx, partners);
                partnerListDialog.show(ctx.getFragmentManager(), null);
                ctx.getFragmentManager().executePendingTransactions();
            }
            result = 0;
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }

        return result;
    }

    /**
     * Green when active, red otherwise. Unlike the neighbouring methods, an exception here is
     * dropped without logging and the result stays EC_ExceptionOccur.
     */
    @Override
    public int setSensorInStatus(boolean isActive) {
        int result = Constants.EC_ExceptionOccur;
        int colorRes = isActive ? R.drawable.circle_green_dark : R.drawable.circle_red_dark;
        try {
            if (sensorInIndicator != null) {
                sensorInIndicator.setBackgroundResource(colorRes);
            }
            result = 0;
        } catch (Throwable ignored) {

        }
        return result;
    }

    /**
     * Returns the presenter as an untyped object.
     */
    @Override
    public Object getSelection() {
        return presenter;
    }

    /**
     * There is no catch, so a call before bindViews throws to the caller.
     */
    @Override
    public void setHeartbeatRes(int res) {
        heartbeatView.setBackgroundResource(res);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        drawerOpen = false;
    }

    /**
     * With a location, the map pans to its converted point, passing presenter.isManualMode() as
     * the follow flag; a null location makes the controller start tracking instead. Before the map
     * exists only a debug line is logged.
     */
    @Override
    public void updateLocation(GeoPoint location) {
        try {
            AppState state = AppGlobals.getInstance().getState();
            if (mapController == null) {
                Log.d("TEST", "null MAP onLocationChange");
            } else if (location != null) {
                boolean followLocation = presenter.isManualMode();
                mapController.panTo(state.toMapPoint(location), followLocation);
            } else {
                mapController.startTracking();
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    /**
     * Sample-layer items go to handleSampleSelect cast to SampleItem, all others to
     * handleItemSelect; a null selection is ignored.
     */
    @Override
    public <T> void onItemSelected(MapItem<T> markerHolder) {
        if (markerHolder != null) {
            try {
                if (markerHolder.getLayer() == MapItemType.SAMPLE) {
                    SampleItem item = (SampleItem) markerHolder;
                    presenter.handleSampleSelect(item);
                } else {
                    presenter.handleItemSelect(markerHolder);
                }
            } catch (Throwable throwable) {
                AppGlobals.logError(throwable);
            }
        }
    }

    // region Interface Implementation
    @Override
    public void refresh() {
        // Hides the map notification if one is showing: the flag is cleared, the view slides out
        // and turns GONE when the animation ends, and the tap handler and any pending hide check
        // are removed. Without an activity the flag is still cleared but the view is left as it
        // is.
        try {
            if (notificationShowing) {
                notificationShowing = false;
                if (getActivity() != null) {
                    Animation fadeOut = AnimationUtils.makeOutAnimation(getActivity(), false);
                    fadeOut.setAnimationListener(
                            new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    notificationView.setVisibility(View.GONE);
                                }
                            });
                    notificationView.startAnimation(fadeOut);
                    notificationView.setOnClickListener(null);
                    notificationView.removeCallbacks(hideNotificationRunnable);
                }
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    /**
     * Parses the shown count and writes the new one only when it differs. If the shown text is not
     * an integer, parseInt throws and the new count is not written.
     */
    @Override
    public void setTaskSamplesCount(int samples) {
        try {
            if (Integer.parseInt(taskSamplesCountText.getText().toString()) != samples) {
                taskSamplesCountText.setText(String.valueOf(samples));
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    /**
     * Each camera move hands the map center, converted back from map coordinates, to the presenter
     * as the manual sample position. With no catch here, failures reach the map's caller.
     */
    @Override
    public void onCameraMove(GeoPoint cameraGeo) {
        AppState state = AppGlobals.getInstance().getState();
        presenter.placeManualSample(state.fromMapPoint(cameraGeo));
    }

    @Override
    public void setGnssVisible(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        try {
            gnssIndicator.setVisibility(visibility);
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    /**
     * Returns whether the presenter consumed the click; false when it throws.
     */
    @Override
    public <T> boolean onItemClick(MapItem<T> item) {
        boolean result = false;
        try {
            result = presenter.handleItemClick(item);
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
        return result;
    }

    /**
     * A tap on the map ends manual placement at the tapped point, converted back from map
     * coordinates.
     */
    @Override
    public void onMapClick(GeoPoint location) {
        try {
            AppState state = AppGlobals.getInstance().getState();
            GeoPoint translatedGeo = state.fromMapPoint(location);
            presenter.finishManualPlacement(translatedGeo);
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }
    // endregion

    @Override
    public void setMapControlsVisible(boolean flag) {
        // Shows or hides the manual position pin, locate-me and both zoom buttons together;
        // setButtonsVisible also covers the sample button.
        int visibility = flag ? View.VISIBLE : View.GONE;
        try {
            locationPinButton.setVisibility(visibility);
            locateMeButton.setVisibility(visibility);
            zoomInButton.setVisibility(visibility);
            zoomOutButton.setVisibility(visibility);
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    /**
     * Fragment.isVisible is true only while the fragment is added, not hidden and its view is
     * attached and visible; initMap waits for it.
     */
    @Override
    public boolean isShown() {
        return isVisible();
    }

    @Override
    public void setFixLayerVisible(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        try {
            fixLayerButton.setVisibility(visibility);
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    @Override
    public boolean isChecked() {
        boolean result = true;
        try {
            // Back handling is a chain. An open drawer is closed and ends it with false. Otherwise
            // the map controller's clearSelectedMarker decides, and only a true from it lets the
            // presenter's onBackPressed give the final value. With no map controller the presenter
            // is asked directly. On an exception the value reached so far is returned.
            if (drawerOpen) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                drawerOpen = false;
                result = false;
            }
            if (result && mapController != null) {
                result = mapController.clearSelectedMarker();
            }
            if (result) {
                result = presenter.onBackPressed();
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }

        return result;
    }

    @Override
    public MeasurementView getSettingsPanel() {
        return settingsPanel;
    }

    @Override
    public void setIrCameraVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        try {
            irCameraButton.setVisibility(visibility);
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    /**
     * Sets the equalizer icon on every call, without the change check or catch that setFilterMode
     * and its neighbours use.
     */
    @Override
    public int setEqualizerIcon(boolean on) {
        int imageRes = on ? R.drawable.ic_equalizer_on : R.drawable.ic_equalizer_off;
        equalizerButton.setImageResource(imageRes);
        return 0;
    }

    @Override
    public void refreshOverlay() {
        try {
            // Restarts location tracking on the map.
            mapController.startTracking();
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    @Override
    public int applyInnerContainer(boolean lock) {
        int result = Constants.EC_ExceptionOccur;
        try {
            // the container goes into a throwaway array; the flag is not applied
            (new View[1])[0] = innerContainer;
            result = 0;
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }

        return result;
    }

    @Override
    public void startLocateAnimation() {
        // Starts the flicker animation on the manual position pin; setLocateMeDefault and
        // setLocatePinned clear it before setting their icons.
        final Animation flick = AnimationUtils.loadAnimation(AppGlobals.getInstance().getActivity(),
                R.anim.anim_flicker);
        locationPinButton.startAnimation(flick);
    }

    @Override
    public void setLocateMeDefault() {
        locationPinButton.clearAnimation();
        locationPinButton.setImageResource(R.drawable.dbl_sel_locate_me_button);
    }

    @Override
    public void setSampleButtonImage(boolean enabled) {
        // Normal sample icon when enabled, blocked icon otherwise; shares the sampleButtonRes
        // check with setSampleAbortImage.
        int res = enabled ? R.drawable.dbl_sel_sample_button : R.drawable.dbl_sel_sample_button_block;
        try {
            if (sampleButtonRes != res) {
                sampleButton.setImageResource(res);
                sampleButtonRes = res;
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }

    }

    @Override
    public void setLocatePinned() {
        locationPinButton.clearAnimation();
        locationPinButton.setImageResource(R.drawable.dbl_sel_pined_locate_me_button);
    }

    @Override
    public void setSampleAbortImage(boolean enabled) {
        // Abort variants of the sample icon, enabled or blocked, with the same sampleButtonRes
        // check as setSampleButtonImage.
        int res = enabled ? R.drawable.dbl_sel_sample_button_abort : R.drawable.dbl_sel_sample_button_abort_block;
        try {
            if (sampleButtonRes != res) {
                sampleButton.setImageResource(res);
                sampleButtonRes = res;
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    @Override
    public void setButtonsVisible(boolean invisible) {
        // The flag is inverted: true hides the sample, pin, locate-me and zoom buttons, false
        // shows them.
        int visibility = invisible ? View.GONE : View.VISIBLE;
        try {
            sampleButton.setVisibility(visibility);
            locationPinButton.setVisibility(visibility);
            locateMeButton.setVisibility(visibility);
            zoomInButton.setVisibility(visibility);
            zoomOutButton.setVisibility(visibility);
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    @Override
    public boolean isFollowingLocation() {
        // Reports presenter.isManualMode as the follow state, the same flag updateLocation passes
        // to panTo; false on error.
        boolean result = false;
        try {
            result = presenter.isManualMode();
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
        return result;
    }

    @Override
    public void setCorrelationEnabled(boolean enabled) {
        // Enables or disables only the correlation segment of the mode switch; the other segments
        // keep their state.
        try {
            ((RadioButton) modeSwitch.findViewById(R.id.segmentedCorrelation)).setEnabled(enabled);
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    @Override
    public boolean handleMapBack() {
        // Clears the selected marker and returns its result, false when the map is missing or
        // throws.
        boolean result = false;
        try {
            result = mapController.clearSelectedMarker();
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
        return result;
    }

    @Override
    public int clearSamples() {
        // Removes the whole SAMPLE layer; returns 0 even when the map does not exist yet.
        int result = Constants.EC_ExceptionOccur;
        try {
            if (mapController != null) {
                mapController.removeLayers(new MapItemType[]{MapItemType.SAMPLE});
            }
            result = 0;
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
        return result;
    }

    @Override
    public void shiftMapCenter(boolean shifted) {
        // Unshifted resets all map padding to 0. Shifted needs an attached activity and its
        // display; without either nothing changes.
        try {
            if (!shifted) {
                mapController.setPadding(0, 0, 0, 0);
            } else {
                Activity activity = getActivity();
                if (activity != null) {
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    if (display != null) {
                        Point size = new Point();
                        display.getSize(size);
                        final int halfHeight = size.y / 2;
                        // Google maps take a top padding, other maps are scrolled instead
                        if (mapController instanceof GoogleMapController) {
                            mapController.setPadding(0, halfHeight, 0, 0);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Integer division runs first: for halfHeight 500 it gives
                                    // 500/6 = 83, times 2 = 166, so the map scrolls by -166 px.
                                    float offset = -(halfHeight / 6 * 2);
                                    mapController.scrollBy(0.0F, offset);
                                }
                            }, 150);
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    @Override
    public int redrawSamples() {
        int result = Constants.EC_ExceptionOccur;
        // Asks each sample from getSamples to redraw itself on the controller; if getSamples
        // returned null the loop throws and EC_ExceptionOccur is returned.
        try {
            for (SampleItem item : getSamples()) {
                item.redraw(mapController);
            }
            result = 0;
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
        return result;
    }

    @Override
    public void setDistanceMeasurementIcon(boolean on) {
        try {
            // The distance icon is replaced only when the state changes.
            if (on != distanceMeasurementOn) {
                int res = on ? R.drawable.ic_distance_measurement_on
                        : R.drawable.ic_distance_measurement_off;
                distanceButton.setImageResource(res);
                distanceMeasurementOn = on;
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    @Override
    public int count() {
        // Ticks the presenter, creates the map controller through initMap while it is missing, and
        // ticks the settings panel while it is shown. Exceptions here are dropped without logging
        // and leave the result at EC_ExceptionOccur.
        int result = Constants.EC_ExceptionOccur;
        try {
            presenter.count();
            if (mapController == null) {
                initMap();
            }
            if (settingsPanel.isShown()) {
                settingsPanel.count();
            }
            result = 0;
        } catch (Throwable ignored) {

        }
        return result;
    }

    @Override
    public int clearZone() {
        // Removes all shapes and the fixed leak, SOP and fixed sensor layers that drawZone fills,
        // leaving the sample layer in place.
        int result = Constants.EC_ExceptionOccur;
        try {
            mapController.clearShapes();
            mapController.removeLayers(new MapItemType[]{MapItemType.FIXED_LEAK, MapItemType.SOP,
                    MapItemType.FIXED_SENSOR});
            result = 0;
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
        return result;
    }

    @Override
    public void setMapEnabled(boolean enabled) {
        try {
            mapController.setMapEnabled(enabled);
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    // region Activity callbacks
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is created before any view exists and receives this fragment; a failure is
        // logged and leaves presenter null.
        super.onCreate(savedInstanceState);
        try {
            presenter = new SamplingPresenter(this);
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A controller kept from an earlier view is reattached to the new mapView frame with the
        // saved state; on first creation it is still null and initMap builds it later.
        View result = inflater.inflate(R.layout.layout_main, container, false);
        try {
            FrameLayout mapView = (FrameLayout) result.findViewById(R.id.mapView);
            if (mapController != null) {
                mapController.attachView(mapView, this);
                mapController.restoreState(savedInstanceState);
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // Clears the map's content when the fragment is destroyed.
        super.onDestroy();
        try {
            if (mapController != null) {
                mapController.clearMap();
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    @Override
    public void onDetach() {
        // After the framework detach, the private mChildFragmentManager field of Fragment is set
        // to null through reflection. A missing field or blocked access is rethrown as
        // RuntimeException rather than logged.
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onLowMemory() {
        // On low memory the controller's onDestroy is called; the mapController field itself stays
        // set.
        super.onLowMemory();
        try {
            if (mapController != null) {
                mapController.onDestroy();
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mapController != null) {
                mapController.onPause();
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    @Override
    public void onResume() {
        // If the map does not exist yet, the refresh is handed to initMap through resumePending.
        super.onResume();
        try {
            if (mapController == null) {
                resumePending = true;
            } else {
                mapController.refresh();
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    @Override
    public void onStart() {
        // Listeners are bound here, after bindViews in onViewCreated has filled the fields. The
        // presenter receives the inner container's view id, and the settings panel built in
        // onViewCreated attaches its listeners; if that panel was never built the call throws and
        // is logged.
        try {
            super.onStart();
            bindListeners();
            versionText.setText(AppSetting.m_eVersion.m_tName);
            if (null != innerContainer) {
                presenter.setSelectedIndex(innerContainer.getId());
            }
            ((SettingsDrawerView) settingsPanel).attachListeners();
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The settings panel is created only once, but initViews runs on each new view so it binds
        // to the current settingsContainer; if bindViews failed, both steps are skipped.
        super.onViewCreated(view, savedInstanceState);
        try {
            if (bindViews(view) == 0) {
                if (settingsPanel == null) {
                    settingsPanel = new SettingsDrawerView(getActivity());
                }
                ((SettingsDrawerView) settingsPanel).initViews(settingsContainer);
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }
    // endregion

    @Override
    public String getTaskName() {
        // Returns the visible text, which is the no-task message when no task is set.
        return currentTaskText.getText().toString();
    }

    @Override
    public void setSampleLayersVisible(boolean visibleOnMap) {
        try {
            // Shows or hides the sample, fixed leak and fixed sensor layers together; SOP markers
            // and pipes are left as they are.
            mapController.setLayerVisibility(visibleOnMap, new MapItemType[]{MapItemType.SAMPLE,
                    MapItemType.FIXED_LEAK, MapItemType.FIXED_SENSOR});
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    @Override
    public Collection<SampleItem> getSamples() {
        // Copies the SAMPLE layer items into a new list, casting each to SampleItem. It returns
        // null if the controller is missing, and a failed cast returns the list filled only up to
        // that item.
        Collection<SampleItem> result = null;
        try {
            Collection samples = mapController.getItemsIn(MapItemType.SAMPLE);
            result = new ArrayList<>();
            for (MapItem item : (Collection<MapItem>) samples) {
                result.add((SampleItem) item);
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
        return result;
    }

    @Override
    public void setAddressEnabled(boolean enabled) {
        try {
            // Changes the address button's enabled state only when it differs.
            if (addressButton.isEnabled() != enabled) {
                addressButton.setEnabled(enabled);
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }

    }

    @Override
    public void setFixLayerBusy() {
        // Disables the fix layer button and shows an hourglass; setFixLayerOn and setFixLayerOff
        // enable it again.
        fixLayerButton.setEnabled(false);
        fixLayerButton.setImageResource(R.drawable.ic_fix_layer_hour_glass);
    }

    @Override
    public void setSearchAddressVisible(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        try {
            if (searchAddressLayout.getVisibility() != visibility) {
                searchAddressLayout.setVisibility(visibility);
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    @Override
    public void setFixLayerOn() {
        fixLayerButton.setEnabled(true);
        fixLayerButton.setImageResource(R.drawable.ic_fix_layer_on);
    }

    @Override
    public void setFixLayerOff() {
        fixLayerButton.setEnabled(true);
        fixLayerButton.setImageResource(R.drawable.ic_fix_layer_off);
    }

    @Override
    public int clearModeSelection() {
        // Clears the switch with the listener detached, so the presenter is not told of a mode
        // change.
        modeSwitch.setOnCheckedChangeListener(null);
        modeSwitch.clearCheck();
        modeSwitch.setOnCheckedChangeListener(MainFragment.this);
        return 0;
    }

    @Override
    public int selectPipeMode() {
        // Same detach pattern as clearModeSelection, checking the pipe segment.
        modeSwitch.setOnCheckedChangeListener(null);
        modeSwitch.check(R.id.segmentedPipe);
        modeSwitch.setOnCheckedChangeListener(MainFragment.this);
        return 0;
    }

    @Override
    public int selectSurveyMode() {
        // Same detach pattern, checking the survey segment.
        modeSwitch.setOnCheckedChangeListener(null);
        modeSwitch.check(R.id.segmentedSurvey);
        modeSwitch.setOnCheckedChangeListener(MainFragment.this);
        return 0;
    }

    @Override
    public int selectCorrelationMode() {
        // Detached as in selectPipeMode and selectSurveyMode: with the listener attached the group
        // reported the old segment too, and the mode flipped between survey and correlation.
        modeSwitch.setOnCheckedChangeListener(null);
        modeSwitch.check(R.id.segmentedCorrelation);
        modeSwitch.setOnCheckedChangeListener(MainFragment.this);
        return 0;
    }

    @Override
    public int showCloseDialog() {
        // No only dismisses. Yes asks presenter.confirmClose and finishes the activity when it
        // returns anything but 0; a 0 keeps the app open.
        int result = Constants.EC_ExceptionOccur;
        try {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.close_app_title)
                    .setMessage(R.string.close_app_message)
                    .setNegativeButton(R.string.selection_no, null)
                    .setPositiveButton(R.string.selection_yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        int confirmRes = presenter.confirmClose();
                                        if (confirmRes != 0) {
                                            getActivity().finish();
                                        }
                                    } catch (Throwable throwable) {
                                        AppGlobals.logError(throwable);
                                    }
                                }

                            }).show();
            result = 0;
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
        return result;
    }

    @Override
    public int closeDrawer() {
        int result = Constants.EC_ExceptionOccur;
        try {
            // drawerOpen is not changed here; onDrawerClosed clears it once the drawer finishes
            // closing.
            drawerLayout.closeDrawer(Gravity.LEFT);
            result = 0;
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
        return result;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        try {
            // The segment id is mapped to a TestMode. This runs for user taps, not for the
            // detached programmatic changes.
            TestMode mode = TestMode.fromSegmentId(checkedId);
            presenter.changeState(mode);
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes taps by view id: most go to a presenter action, the menu button toggles the
        // drawer, and the zoom buttons go straight to the map controller. An id without a case
        // sets the result to 3.
        try {
            int result;
            switch (v.getId()) {
                case R.id.buttonSample:
                    result = presenter.onSampleButton();
                    break;
                case R.id.buttonLocateMe:
                    result = presenter.onLocateMeClick();
                    break;
                case R.id.button_menu:
                    // The toggle reads drawerOpen, which the onDrawerOpened and onDrawerClosed callbacks
                    // keep, rather than asking drawerLayout.
                    if (drawerOpen) {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                    result = 0;
                    break;
                case R.id.buttonManualPosition:
                    result = presenter.toggleManualMode();
                    break;
                case R.id.buttonLayersManager:
                    result = presenter.openLayersManager();
                    break;
                case R.id.imageViewFixLayer:
                    result = presenter.onFixLayerClick();
                    break;
                case R.id.textViewCurrentTaskName:
                    result = presenter.editTaskName();
                    break;
                case R.id.textViewSelectPartner:
                    result = presenter.selectPartner();
                    break;
                case R.id.buttonFilter:
                    result = presenter.openFilter();
                    break;
                case R.id.buttonAudioEqualizer:
                    result = presenter.openEqualizer();
                    break;
                case R.id.imageViewIrCamera:
                    result = presenter.openIrCamera();
                    break;
                case R.id.imageViewChat:
                    result = presenter.openChat();
                    break;
                case R.id.imageViewDistanceMeasurement:
                    result = presenter.toggleDistance();
                    break;
                case R.id.imageViewAddressNavigation:
                    result = presenter.openAddressSearch();
                    break;
                case R.id.zoomIn:
                    // Before initMap the controller is null, so zooming throws and the error is
                    // logged.
                    mapController.zoomIn();
                    result = 0;
                    break;
                case R.id.zoomOut:
                    mapController.zoomOut();
                    result = 0;
                    break;
                default:
                    result = 3;
                    break;
            }
        } catch (Throwable throwable) {
            AppGlobals.logError(throwable);
        }
    }

}
