package com.pelvevex.globals;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltevo.ValueHolder;
import com.teltevo.config.Constants;
import com.teltevo.config.SampleEnums.AttachmentType;
import com.teltevo.config.SampleEnums.SampleStatus;
import com.teltevo.config.SampleEnums.SampleType;
import com.teltevo.f.model.PipeLine;
import com.teltevo.f.model.Project;
import com.teltevo.f.model.Zone;
import com.teltevo.f.session.CorrelationRecord;
import com.teltevo.f.session.CorrelationSample;
import com.teltevo.f.session.GeoPoint;
import com.teltevo.f.session.LocationRecord;
import com.teltevo.f.session.PartnerInfo;
import com.teltevo.f.session.Sample;
import com.teltevo.f.session.Task;
import com.teltevo.velocity.CustomVelocity;
import com.teltevo.filter.NoiseMode;
import com.pelvevex.R;
import com.pelvevex.SamplingDialogFragment;
import com.pelvevex.analysis.AnalysisFragment;
import com.pelvevex.chat.ChatFragment;
import com.pelvevex.chat.ChatPresenter;
import com.pelvevex.chat.ChatView;
import com.pelvevex.correlation.CorrelationDialog;
import com.pelvevex.correlation.SampleDialog;
import com.pelvevex.correlation2.CorrelationSampleFragment;
import com.pelvevex.correlation2.LeakPresenter;
import com.pelvevex.results.IterativeResultsFragment;
import com.pelvevex.dialog.FixedAlertDialogFragment;
import com.pelvevex.globals.enums.TestMode;
import com.pelvevex.layers.LayersManagerDialog;
import com.pelvevex.login.LoginController;
import com.pelvevex.login.LoginFragment;
import com.pelvevex.login.LoginView;
import com.pelvevex.main.MainFragment;
import com.pelvevex.main.SamplingPresenter;
import com.pelvevex.main.TrackingService;
import com.pelvevex.main.TrackingSession;
import com.pelvevex.main.items.CorrelationHolder;
import com.pelvevex.map.items.MapItemType;
import com.pelvevex.main.items.SampleItem;
import com.pelvevex.map.MapController;
import com.pelvevex.map.MapItem;
import com.pelvevex.map.MapType;
import com.pelvevex.map.google.GoogleMapView;
import com.pelvevex.measure.DistanceMeasureFragment;
import com.pelvevex.measure.MeasurePresenter;
import com.pelvevex.pipelistener.PipeListenerFragment;
import com.pelvevex.pipelistener.PipeListenerView;
import com.pelvevex.pipelistener.SurveySensor;
import com.pelvevex.settings.DevelopmentDialog;
import com.pelvevex.settings.MeasurementController;
import com.pelvevex.settings.MeasurementView;
import com.pelvevex.settings.SettingsDialog;
import com.chat.ChatMessage;
import com.quanerel.ListenerSampler.SampleResult;
import com.rentatro.NetworkMonitor.NetworkState;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MainActivity extends FragmentActivity implements MainController, Countable {
    /**
     * Handler that carries the refresh loop. startUpdates replaces it, and the loop's last tick
     * sets it to null through clearUpdateHandler once isRunning is false, so null means the loop
     * has ended.
     */
    private Handler updateHandler;
    /**
     * Decides whether each tick posts itself again. Writes happen inside SYNC_LOCK; the tick reads
     * it without taking the lock.
     */
    private boolean isRunning = false;
    /**
     * Static, so every instance of this activity shares one lock for its isRunning writes.
     */
    private static final Object SYNC_LOCK = new Object();
    /**
     * True from the moment the work-offline dialog is built until its dismiss listener runs. While
     * it is set, showConnectingDialog opens nothing and showWorkOfflineDialog does not open a
     * second copy.
     */
    private boolean offlineDialogShowing = false;
    /**
     * The view that receives Back. onBackPressed calls its isChecked() and exits the app when that
     * returns true or when this field is null. The show and hide methods below point it at
     * whichever view is now on top.
     */
    private DialogCallbacks currentFragment;
    // Periodic UI refresh, rescheduled every 100 ms while the activity is running.
    private final Runnable updateTask = new Runnable() {
        // Nothing happens until AppState exists and reports initialized. Each tick then registers
        // this activity with AppGlobals if none is registered, runs tickUpdate and count(), and
        // refreshes each visible child view. The two try blocks are separate, so a failure in the
        // UI work still lets the loop reschedule itself.
        public void run() {
            try {
                AppState worker1 = AppGlobals.getInstance().getState();
                if (worker1 != null && worker1.isInitialized()) {
                    // A null activity in AppGlobals means none is registered. On re-registration
                    // the listener is hidden without a calibration reset if the last applied mode
                    // was PIPE_LISTENER, and an open chat is closed.
                    if (AppGlobals.getInstance().getActivity() == null) {
                        AppGlobals.getInstance().setActivity(MainActivity.this);
                        if (MainActivity.this.loginState == TestMode.PIPE_LISTENER) {
                            MainActivity.this.hideListener(false);
                        }
                        if (MainActivity.this.chatFragment != null && MainActivity.this.chatFragment.isShown()) {
                            MainActivity.this.hideChat();
                        }
                    }

                    // tickUpdate runs before count(), so on ticks where periodicUpdate fires,
                    // count() reads the state after that update.
                    MainActivity.this.tickUpdate(worker1);
                    MainActivity.this.count();
                    // Child views are ticked only while shown, so hidden fragments do no refresh
                    // work. Each has its own null guard because several of these fields are only
                    // assigned later, by initListenerFragments.
                    if(MainActivity.this.sensorFragment != null && MainActivity.this.sensorFragment.isShown()) {
                        MainActivity.this.sensorFragment.count();
                    }

                    if(MainActivity.this.mapFragment != null && MainActivity.this.mapFragment.isShown()) {
                        MainActivity.this.mapFragment.count();
                    }

                    if(MainActivity.this.hydrophoneFragment != null && MainActivity.this.hydrophoneFragment.isShown()) {
                        MainActivity.this.hydrophoneFragment.count();
                    }

                    if(MainActivity.this.statusFragment != null && MainActivity.this.statusFragment.isShown()) {
                        MainActivity.this.statusFragment.count();
                    }

                    if(MainActivity.this.sampleDetailsDialog != null && MainActivity.this.sampleDetailsDialog.isVisible()) {
                        MainActivity.this.sampleDetailsDialog.refreshState();
                    }

                    if(MainActivity.this.correlationDetailsFragment != null && MainActivity.this.correlationDetailsFragment.isVisible()) {
                        MainActivity.this.correlationDetailsFragment.count();
                    }
                }
            } catch (Throwable ex) {
                AppGlobals.logError(ex);
            }

            try {
                // Once stopUpdates has cleared isRunning, this tick neither reposts nor keeps the
                // handler, so the next startUpdates builds a fresh one. Example: onStop sets the
                // flag at t=0; the tick already queued for up to 100 ms later still does its UI
                // work once, then ends the loop.
                if(MainActivity.this.isRunning) {
                    MainActivity.this.updateHandler.postDelayed(MainActivity.this.updateTask, 100L);
                } else {
                    MainActivity.this.clearUpdateHandler();
                }
            } catch (Throwable ex) {
                AppGlobals.logError(ex);
            }

        }
    };
    /**
     * Results panel for correlation samples. Unlike the other fragments it is added through the
     * support FragmentManager, so hiding and showing it goes through getSupportFragmentManager().
     */
    private IterativeResultsFragment correlationFragment;
    /**
     * Mode last applied by applyLoginState. Because it starts at NOT_LOGGED_IN, the first
     * different mode read from AppState triggers a fragment switch and is pushed to the tracking
     * service.
     */
    private TestMode loginState = TestMode.NOT_LOGGED_IN;
    /**
     * Map screen. Its presenter (getSelection) is the TrackingService that most map-related
     * MainController calls forward to, and its settings panel supplies the active
     * MeasurementController.
     */
    private TrackingSession mapFragment;
    /**
     * Settings panel of the map fragment, captured in initListenerFragments so the refresh loop
     * can tick it.
     */
    private MeasurementView statusFragment;
    private ChatView chatFragment;
    /**
     * Login screen, added hidden over the map in initFragments. count() shows it whenever
     * AppState.shouldShowLogin() returns true.
     */
    private LoginView sensorFragment;
    /**
     * Pipe-listener screen whose presenter is the SurveySensor. It is null until
     * initListenerFragments runs, and getSurveySensor() uses it without a null check.
     */
    private PipeListenerView hydrophoneFragment = null;
    /**
     * Correlation details panel, added by showCorrelationDetails and removed by
     * closeCorrelationDetails. The field keeps the last instance after removal; isShown() tells
     * whether it is on screen.
     */
    private CorrelationSampleFragment correlationDetailsFragment;
    /**
     * Detail dialog of the last sample opened through showSampleDialog. It is a CorrelationDialog
     * when that sample is a correlation, which closeCorrelationDetails relies on when it casts it.
     */
    private SampleDialog sampleDetailsDialog;
    /**
     * SettingsDialog from the last showSettings call, returned by getSettingsDialog. It is null
     * until settings are first opened.
     */
    private SettingsDialog tutorialDialog;
    /**
     * DescriptionDialog from the last showDescription call, kept so the next call can dismiss it
     * before showing a new one.
     */
    private DescriptionDialog optionsDialog;
    /**
     * Sampling progress dialog. isSamplingIdle reports on its visibility, and showSamplingProgress
     * replaces it.
     */
    private SamplingDialogFragment audioProgressDialog;
    /**
     * EULA dialog, kept so the per-tick check in count() does not stack a new one while this one
     * is showing.
     */
    private AlertDialog eulaDialog = null;
    private AlertDialog alertDialog = null;
    /**
     * AnalysisFragment showing the spectrogram of one correlation record. showSpectrogram replaces
     * it, and each tick refreshes it while it is visible.
     */
    private AnalysisFragment spectrogramDialog;
    /**
     * DistanceMeasureFragment opened by toggleDistanceMeasure; closeDistanceMeasure sets it back
     * to null.
     */
    private DistanceMeasureFragment analysisDialog;
    /**
     * LayersManagerDialog, created once and reused by showLayersDialog. updateZone refreshes it
     * when the pipes change.
     */
    private LayersManagerDialog infoDialog;
    /**
     * Connecting progress dialog. applyLoginState opens or closes it on every tick, depending on
     * the mode.
     */
    private ProgressDialog connectingDialog;
    /**
     * Tick counter that tickUpdate uses to run AppState.periodicUpdate on one tick in five.
     */
    private int frameCounter = 0;

    /**
     * Per-tick sync of the sample dialog and the correlation panel with AppState. It pushes the
     * state's current picture into a visible sample dialog, and closes the correlation details
     * panel when the state is virtual. Returns setPicture's result, 0 when nothing was pushed, or
     * EC_ExceptionOccur on failure.
     */
    private int updateSampleDetails() {
        int nRetValue = 0;


        try {
            AppState state = AppGlobals.getInstance().getState();
            boolean bIsCorellationShown = state.isVirtual();
            if(this.sampleDetailsDialog != null && this.sampleDetailsDialog.isVisible()) {
                byte[] pbyPicture = state.getPicture();
                if(pbyPicture != null) {
                    nRetValue = this.sampleDetailsDialog.setPicture(pbyPicture);
                }
            }

            // A null sample makes closeCorrelationDetails skip the dialog and map restore; its
            // finally block still removes the details fragment.
            if(bIsCorellationShown && this.correlationDetailsFragment != null && this.correlationDetailsFragment.isShown()) {
                this.closeCorrelationDetails(null, 0.0D);
            }
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Copies the state's sensor state and sensor-ok flag into the tracking service's panel.
     * count() calls it on every tick, so the panel follows the state.
     */
    private void updateSensorInfo() {
        try {
            TrackingService service = this.getTrackingService();
            if(service != null) {
                AppState cWorker = AppGlobals.getInstance().getState();
                service.setPanelVisible(cWorker.getSensorState(), cWorker.isSensorOk());
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    /**
     * Opens a cancelable progress dialog unless one is already showing or the work-offline dialog
     * is up. Cancelling it opens the work-offline dialog, whose flag keeps this dialog from
     * reopening until that dialog is dismissed.
     */
    private void showConnectingDialog() {
        try {
            if((this.connectingDialog == null || !this.connectingDialog.isShowing()) && !this.offlineDialogShowing) {
                this.connectingDialog = ProgressDialog.show(this, null, this.getString(R.string.connecting_to_server));
                this.connectingDialog.setCancelable(true);
                this.connectingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        MainActivity.this.showWorkOfflineDialog();
                    }
                });
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    private void hideConnectingDialog() {
        try {
            if(this.connectingDialog != null && this.connectingDialog.isShowing()) {
                this.connectingDialog.dismiss();
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    /**
     * Asks the map fragment to run its own Back handling through handleMapBack. applyLoginState
     * calls it right after showing the listener screen.
     */
    private int resetMapView() {
        int nRetValue = 0;

        try {
            this.mapFragment.handleMapBack();
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Runs on every tick with the state's test mode. The connecting dialog follows the mode on
     * each call. The fragment switch, chat close and service update run only when the mode differs
     * from loginState. The final block forces the listener's visibility to match the mode, even
     * when the mode has not changed. Example: going from IDLE to PIPE_LISTENER shows the listener,
     * resets the map, closes chat, stores PIPE_LISTENER and calls applyTestMode. A later tick with
     * PIPE_LISTENER again only reshows the listener if something hid it.
     */
    private int applyLoginState(TestMode mode) {
        int nRetValue = 0;

        try {
            // The dialog is skipped while the login screen is up, so it does not cover a
            // logged-out user's login form.
            if(mode == TestMode.NOT_LOGGED_IN && !this.sensorFragment.isShown()) {
                this.showConnectingDialog();
            } else {
                this.hideConnectingDialog();
            }

            if(mode != this.loginState) {
                switch(mode) {
                    case PIPE_LISTENER:
                        this.showHydrophoneFragment();
                        this.resetMapView();
                        break;
                    case IDLE:
                    case SURVEY_TESTER:
                    case CORRELATION:
                        this.showMapFragment();
                        this.refreshMap();
                        break;
                    // Other modes, such as NOT_LOGGED_IN, change no fragment, but they still close
                    // chat and are stored and pushed below.
                    default:
                        break;
                }

                // loginState still holds the old mode here, so this test passes on every mode
                // change and an open chat is closed.
                if(this.loginState != mode && this.chatFragment != null && this.chatFragment.isShown()) {
                    this.hideChat();
                }

                this.loginState = mode;
                TrackingService service = this.getTrackingService();
                if(service != null) {
                    service.applyTestMode(this.loginState);
                }
            }

            // Needs hydrophoneFragment from initListenerFragments. Before that, this line throws,
            // and the method logs it and returns EC_ExceptionOccur.
            if(mode != TestMode.PIPE_LISTENER && this.hydrophoneFragment.isShown()) {
                this.showMapFragment();
            } else if(mode == TestMode.PIPE_LISTENER && !this.hydrophoneFragment.isShown()) {
                this.showHydrophoneFragment();
            }
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    // Every fifth tick triggers the state's periodic update.
    private void tickUpdate(AppState worker) {
        try {
            // Counter 0 runs periodicUpdate, 1 to 4 skip it, and 5 runs it again; with the loop's
            // 100 ms delay that is about every 500 ms.
            if(this.frameCounter % 5 == 0) {
                worker.periodicUpdate();
            }

            ++this.frameCounter;
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
            // Resetting to 0 makes the next tick call periodicUpdate again right away.
            this.frameCounter = 0;
        }

    }

    private int refreshMap() {
        int nRetValue = 0;

        try {
            this.mapFragment.refresh();
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Shows the map and makes it the Back target. If the listener was up, it is hidden with a
     * calibration reset. hideListener commits its own transaction before this one is committed.
     * nRetValue is set only after the commit, so any throw above yields EC_ExceptionOccur.
     */
    private int showMapFragment() {
        int nRetValue;
        try {
            FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
            transaction.show((Fragment) this.mapFragment);
            if(this.hydrophoneFragment.isShown()) {
                this.hideListener(true);
            }

            this.currentFragment = this.mapFragment;
            transaction.commitAllowingStateLoss();
            nRetValue = 0;
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Only shows the listener: the map is not hidden here, and Back goes to the listener from now
     * on.
     */
    private int showHydrophoneFragment() {
        int nRetValue = 0;

        try {
            this.getFragmentManager().beginTransaction().show((Fragment) this.hydrophoneFragment).commitAllowingStateLoss();
            this.currentFragment = this.hydrophoneFragment;
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * count() calls this on every tick until the state reports the EULA accepted; the showing
     * check keeps it to one dialog at a time. The text loads from the app's EULA asset, and the
     * Agree button's enabled state follows each change of the checkbox.
     */
    private int showEulaDialog() {
        int nRetValue = 0;

        try {
            final AppState state = AppGlobals.getInstance().getState();
            if(this.eulaDialog == null || !this.eulaDialog.isShowing()) {
                LayoutInflater cWorker = (LayoutInflater)this.getSystemService("layout_inflater");
                RelativeLayout dialogView = (RelativeLayout)cWorker.inflate(R.layout.dialog_eula, null);
                WebView agreementTextView = (WebView)dialogView.findViewById(R.id.webViewEula);
                final CheckBox checkbox = (CheckBox)dialogView.findViewById(R.id.checkBoxEulaAgreement);
                final Button agreeButton = (Button)dialogView.findViewById(R.id.buttonEulaAgree);
                agreementTextView.loadUrl("file:///android_asset/EULA.html");
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        agreeButton.setEnabled(isChecked);
                    }
                });
                // Cancelling counts as refusal: exit() stops the loop, the worker service and the
                // activity.
                this.eulaDialog = (new android.app.AlertDialog.Builder(this)).setTitle(R.string.title_eula).setView(dialogView).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        MainActivity.this.exit();
                    }
                }).create();
                agreeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Once acceptance is stored, the next tick's count() no longer calls this
                        // method.
                        state.setEulaAccepted(true);
                        MainActivity.this.eulaDialog.dismiss();
                    }
                });
                this.eulaDialog.show();
            }

            nRetValue = 0;
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Swaps the login screen and the map in one transaction, in either direction. Showing login
     * makes it the Back target; hiding it leaves currentFragment unchanged. Each direction does
     * nothing when the login screen is already in the requested state.
     */
    private int setSensorFragmentVisible(boolean visible) {
        int nRetValue = 0;

        try {
            if(visible) {
                if(!this.sensorFragment.isShown()) {
                    this.getFragmentManager().beginTransaction().show((Fragment) this.sensorFragment).hide((Fragment) this.mapFragment).commitAllowingStateLoss();
                    this.currentFragment = this.sensorFragment;
                }
            } else if(this.sensorFragment.isShown()) {
                this.getFragmentManager().beginTransaction().hide((Fragment) this.sensorFragment).show((Fragment) this.mapFragment).commitAllowingStateLoss();
            }
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Gives the same result as isCorrelationDetailsOpen: true only when a details fragment exists
     * and reports itself shown.
     */
    @Override
    public boolean isCorrelationDetailsShown() {
        boolean bRetValue = false;

        try {
            if(this.correlationDetailsFragment != null && this.correlationDetailsFragment.isShown()) {
                bRetValue = true;
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

        return bRetValue;
    }

    @Override
    public void resetViews() {
        try {
            TrackingService service = this.getTrackingService();
            MeasurementController cSession = this.getActiveSampleSession();
            if(service != null) {
                service.refreshAll();
            }

            if(cSession != null) {
                cSession.resetView();
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    /**
     * Falls back to NORMAL when the tracking service is missing or the lookup fails.
     */
    @Override
    public MapType getMapType() {
        MapType mapType = MapType.NORMAL;

        try {
            TrackingService service = this.getTrackingService();
            if(service != null) {
                mapType = service.getDisplayMode();
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

        return mapType;
    }

    @Override
    public void showVelocityCreationFailed() {
        Toast.makeText(this, R.string.fail_create_velocity, 1).show();
    }

    @Override
    public boolean isCorrelationDetailsOpen() {
        boolean bRetValue = false;

        try {
            if(this.correlationDetailsFragment != null) {
                bRetValue = this.correlationDetailsFragment.isShown();
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

        return bRetValue;
    }

    /**
     * Clears the measure presenter's drawing, then, in finally, removes the measure fragment,
     * returns Back to the map and drops the reference. This happens even when clearing failed.
     */
    @Override
    public void closeDistanceMeasure() {
        try {
            if(this.analysisDialog != null) {
                this.currentFragment = this.mapFragment;
                MeasurePresenter presenter = (MeasurePresenter)this.analysisDialog.getSelection();
                if(presenter != null) {
                    presenter.clearAll();
                }
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        } finally {
            try {
                this.getFragmentManager().beginTransaction().remove(this.analysisDialog).commitAllowingStateLoss();
                this.currentFragment = this.mapFragment;
                this.analysisDialog = null;
            } catch (Throwable ex) {
                AppGlobals.logError(ex);
            }

        }

    }

    /**
     * Uses the support manager because initListenerFragments added the results fragment through
     * it. The results are cleared before the panel is hidden.
     */
    @Override
    public void hideCorrelationResults() {
        try {
            android.support.v4.app.FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            this.correlationFragment.clearResults();
            transaction.hide(this.correlationFragment).commitAllowingStateLoss();
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    @Override
    public boolean isDistanceMeasureShown() {
        boolean bRetValue = false;

        try {
            if(this.analysisDialog != null && this.analysisDialog.isShown()) {
                bRetValue = true;
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

        return bRetValue;
    }

    /**
     * Asks the system to turn Bluetooth on, with request code 0. The answer arrives in
     * onActivityResult, which passes it to the worker.
     */
    @Override
    public void requestBluetoothEnable() {
        try {
            this.startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 0);
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    /**
     * Yes opens the system Bluetooth settings; No only closes the dialog. There is no try block
     * here, so a failure reaches the caller.
     */
    @Override
    public void showGnssPairingDialog() {
        (new android.app.AlertDialog.Builder(this))
        .setTitle(R.string.pair_to_gnss_title)
        .setMessage(R.string.pair_to_gnss_message)
        .setNegativeButton(R.string.selection_no, null)
        .setPositiveButton(R.string.selection_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction("android.settings.BLUETOOTH_SETTINGS");
                MainActivity.this.startActivity(intent);
            }
        }).show();
    }

    /**
     * One LayersManagerDialog is created and reused. If it is already shown, it is dismissed and
     * then shown again.
     */
    @Override
    public void showLayersDialog() {
        try {
            if(this.infoDialog == null) {
                this.infoDialog = new LayersManagerDialog();
            }

            if(this.infoDialog.isShown()) {
                this.infoDialog.dismissAllowingStateLoss();
            }

            this.infoDialog.show(this.getFragmentManager(), null);
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    /**
     * Adds the login and map fragments to the same map container and hides the login one, so the
     * map is on top; onCreate calls this once. Returns 0 on success and EC_ExceptionOccur on
     * failure, without logging the exception here.
     */
    public int initFragments() {
        int nRetValue = Constants.EC_ExceptionOccur;

        try {
            this.sensorFragment = new LoginFragment();
            this.mapFragment = new MainFragment();
            this.getFragmentManager().beginTransaction().add(R.id.map, (Fragment) this.sensorFragment).add(R.id.map, (Fragment) this.mapFragment).hide((Fragment) this.sensorFragment).commitAllowingStateLoss();
            nRetValue = 0;
        } catch (Throwable ex) {
        }

        return nRetValue;
    }

    /**
     * The loop's last tick calls this. It drops the handler only while isRunning is false.
     */
    public int clearUpdateHandler() {
        int nRetValue = 0;

        try {
            if(!this.isRunning) {
                this.updateHandler = null;
            }
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Registers this activity and starts the loop, unless it is already running with a handler.
     * Callbacks still queued on the old handler are removed first, so stopping and restarting
     * within one tick does not leave two loops. Example: onStop then onStart within 100 ms finds
     * isRunning false and the old handler set, cancels the pending tick and posts a fresh one.
     * Repeated calls while running, such as from onActivityResult, only re-register the activity.
     */
    public int startUpdates() {
        int nRetValue = 0;

        try {
            AppGlobals.getInstance().setActivity(this);
            if(!this.isRunning || this.updateHandler == null) {
                if(this.updateHandler != null) {
                    this.updateHandler.removeCallbacks(this.updateTask);
                }
                this.updateHandler = new Handler();
                this.updateHandler.postDelayed(this.updateTask, 100L);
                synchronized(SYNC_LOCK) {
                    this.isRunning = true;
                }
            }
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Closes an open chat, then only clears the flag. The loop ends on its next tick, which also
     * drops the handler.
     */
    public int stopUpdates() {
        int nRetValue = 0;

        try {
            if(this.chatFragment != null && this.chatFragment.isShown()) {
                this.hideChat();
            }

            synchronized(SYNC_LOCK) {
                this.isRunning = false;
            }
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Returns null when there is no map fragment or the lookup fails.
     */
    public List<PipeLine> getPipes() {
        Object pipeListRet = null;

        try {
            if(this.mapFragment != null) {
                pipeListRet = this.mapFragment.getPipes();
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

        return (List)pipeListRet;
    }

    /**
     * The active measurement controller is the presenter of the map fragment's settings panel.
     * Returns null when any link in that chain is missing or on failure.
     */
    public MeasurementController getActiveSampleSession() {
        MeasurementController pRet = null;
        try {
            if(this.mapFragment != null) {
                MeasurementView view = this.mapFragment.getSettingsPanel();
                if(view != null) {
                    pRet = (MeasurementController)view.getSelection();
                }
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

        return pRet;
    }

    /**
     * Returns false when the map fragment is hidden, missing, or the check fails.
     */
    public boolean isMapEnabled() {
        boolean bRetValue = false;

        try {
            bRetValue = this.mapFragment.isShown();
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }
        return bRetValue;
    }

    /**
     * Creates a results fragment only if none exists, then shows it through the support manager.
     */
    public void showCorrelationResults() {
        try {
            if(this.correlationFragment == null) {
                this.correlationFragment = IterativeResultsFragment.newInstance();
            }

            this.getSupportFragmentManager().beginTransaction().show(this.correlationFragment).commit();
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    /**
     * Returns the ordinal of the map fragment's display mode. 0 is returned both for the first
     * mode and when the lookup fails.
     */
    public int getMapMode() {
        int nRetValue = 0;

        try {
            nRetValue = this.mapFragment.getDisplayMode().ordinal();
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }
        return nRetValue;
    }

    /**
     * Replaces any visible progress dialog with a new one built from these counts, the message,
     * the request id and the listener. Returns 0 when show() succeeded and 39 otherwise, including
     * when building the dialog failed.
     */
    @Override
    public int showSamplingProgress(int maxSamples, int samples, String message, int requestId, SamplingDialogFragment.OnSamplingFinishedListener listener) {
        boolean nResult = false;

        try {
            if(this.audioProgressDialog != null && this.audioProgressDialog.isVisible()) {
                this.audioProgressDialog.dismissAllowingStateLoss();
            }

            this.audioProgressDialog = SamplingDialogFragment.newInstance(listener, maxSamples, message, requestId, samples);

            try {
                AppGlobals.log("drawAudioProgress");
                this.audioProgressDialog.show(this.getFragmentManager(), null);
                nResult = true;
            } catch (Throwable ex) {
                AppGlobals.logError(ex);
                nResult = false;
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }
        return nResult ? 0:39;
    }

    /**
     * Forwards the noise mode to the tracking service when one exists; always returns 0.
     */
    @Override
    public int setNoiseMode(NoiseMode cMode) {
        try {
            TrackingService service = this.getTrackingService();
            if(service != null) {
                service.applyNoiseMode(cMode);
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

        return 0;
    }

    /**
     * Same as the two-argument form with no original sample to replace.
     */
    @Override
    public int updateSample(Sample cSample) {
        return this.updateSample(cSample, null);
    }

    /**
     * Puts a sample on the map through the tracking service. When origSample is given, its old map
     * item is removed first, so an edited sample replaces its old marker. Correlation samples also
     * go to the results panel, but only once the state holds more than one sample.
     */
    @Override
    public int updateSample(Sample cSample, Sample origSample) {
        int nRetValue = 0;

        try {
            TrackingService service = this.getTrackingService();
            if(service != null) {
                if(origSample != null) {
                    service.removeItem(SampleItem.of(origSample, null));
                }

                nRetValue = service.addSample(cSample);
                if(cSample.m_eSampleType == SampleType.CORRELATION) {
                    AppState cWorker = AppGlobals.getInstance().getState();
                    // With a sample count of 0 or 1, the correlation is only added to the map.
                    if(cWorker.getSampleCount() > 1) {
                        CorrelationRecord rec = (CorrelationRecord)cSample;
                        String userId = cWorker.getUserName();
                        // The results panel is shown when it is missing or hidden, then given this
                        // record and the current user name.
                        if(this.correlationFragment == null || !this.correlationFragment.isVisible()) {
                            this.showCorrelationResults();
                        }

                        this.correlationFragment.showResult(rec, userId);
                    }
                }
            }
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Shows the zone's pipes through the tracking service and refreshes the layers dialog if it
     * was ever opened. An existing correlation details panel is then put in manual mode and, when
     * the state has pipes, reloaded with the map's pipe list. That panel step runs even without a
     * tracking service.
     */
    @Override
    public int updateZone(Zone zone) {
        int nRetValue = 0;

        try {
            AppState cWorker = AppGlobals.getInstance().getState();
            TrackingService service = this.getTrackingService();
            if(service != null) {
                nRetValue = service.showPipes(zone);
                if(this.infoDialog != null) this.infoDialog.refresh();
            }

            if(this.correlationDetailsFragment != null) {
                ((LeakPresenter)this.correlationDetailsFragment.getSelection()).switchToManualMode();
                if(cWorker.hasPipes()) {
                    ((LeakPresenter)this.correlationDetailsFragment.getSelection()).loadPipes(this.getPipes());
                }
            }
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Fills output through the survey sensor. There is no try block, so an exception reaches the
     * caller, including one from getSurveySensor before the listener fragment exists.
     */
    public int getPresetFilters(final ValueHolder<double[]> output) {
        int nRetValue = 0;

        SurveySensor sensor = this.getSurveySensor();
        if(sensor != null) {
            nRetValue = sensor.getPresetFilters(output);
        }

        return nRetValue;
    }

    /**
     * Can be called off the UI thread. The sensor is looked up now, and pushSample runs later on
     * the UI thread. Returns 0 once the task is queued, not once it has run.
     */
    @Override
    public int pushListenerSample(final SampleResult sample) {
        int nRetValue = 0;

        try {
            final SurveySensor sensor = this.getSurveySensor();
            if(sensor != null) {
                this.runOnUi(new Runnable() {
                    public void run() {
                        sensor.pushSample(sample);
                    }
                });
            }
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Hands the message to the chat presenter, then opens chat if it is hidden. When the state has
     * no partner, showChat shows a map banner instead, and the message stays in the hidden chat.
     */
    @Override
    public int onChatMessage(ChatMessage message) {
        int nRetValue = 0;

        try {
            if(this.chatFragment != null) {
                ((ChatPresenter)this.chatFragment.getSelection()).showMessage(message);
                if(!this.chatFragment.isShown()) {
                    this.showChat();
                }
            }
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Adds the item to the map through the tracking service's addItemAndRefresh and returns its
     * code.
     */
    @Override
    public int updateSampleItem(SampleItem oSample) {
        int nRetValue = 0;

        try {
            TrackingService service = this.getTrackingService();
            if(service != null) {
                nRetValue = service.addItemAndRefresh(oSample);
            }
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Passes the network state to the tracking service for display.
     */
    @Override
    public int setNetworkState(NetworkState eState) {
        int nRetValue = 0;

        try {
            TrackingService service = this.getTrackingService();
            if(service != null) {
                service.applyNetworkState(eState);
            }
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Does nothing and returns 0 unless both arguments are non-null. It logs the total and the
     * to-update counts, for example "Got 12 samples. [3 to update]", then has the tracking service
     * redraw the task map.
     */
    @Override
    public int updateSamples(HashMap<Integer, Sample> samples, Set<Integer> updatedSet) {
        int nRetValue = 0;

        if(samples != null && updatedSet != null) {
            try {
                TrackingService service = this.getTrackingService();
                Log.d("DANA_TEST", String.format("Got %d samples. [%d to update]",new Object[]{Integer.valueOf(samples.size()), Integer.valueOf(updatedSet.size())}));
                if(service != null) {
                    nRetValue = service.showMapForTasks(samples, updatedSet);
                }
            } catch (Throwable ex) {
                nRetValue = Constants.EC_ExceptionOccur;
                AppGlobals.logError(ex);
            }
        }

        return nRetValue;
    }

    /**
     * Passes the task list to the tracking service and returns its code.
     */
    @Override
    public int updateTasks(List<Task> tasks) {
        int nRetValue = 0;

        try {
            TrackingService service = this.getTrackingService();
            if(service != null) {
                nRetValue = service.showTasks(tasks);
            }
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Sets the survey sensor's active flag when the listener fragment exists.
     */
    @Override
    public int setListenerActive(boolean active, long userId) {
        int nRetValue = 0;

        try {
            if(this.hydrophoneFragment != null) {
                ((SurveySensor)this.hydrophoneFragment.getSelection()).setActive(active);
            }
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Forwards the transmit and receive buffers, the sample rate and the first-error flag to the
     * survey sensor.
     */
    @Override
    public int processSamples(double[] transmitBuffer, double[] reciveBuffer, double sampleRate, boolean firstError) {
        int nRetValue = 0;

        try {
            SurveySensor sensor = this.getSurveySensor();
            if(sensor != null) {
                sensor.processSamples(transmitBuffer, reciveBuffer, sampleRate, firstError);
            }
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Runs once, guarded by hydrophoneFragment being null. listnerMode is used as the container
     * view id: the listener and chat fragments are added there hidden, in one platform
     * transaction. The results fragment is added hidden to the map container through the support
     * manager. Later show and hide calls for each fragment go through the manager it was added
     * with.
     */
    @Override
    public void initListenerFragments(int listnerMode) {
        try {
            if(this.hydrophoneFragment == null) {
                // The map fragment's settings drawer exists by now (its onStart calls this), and
                // the loop ticks it as statusFragment.
                this.statusFragment = this.mapFragment.getSettingsPanel();
                this.hydrophoneFragment = new PipeListenerFragment();
                this.chatFragment = new ChatFragment();
                this.getFragmentManager().beginTransaction().add(listnerMode, (Fragment) this.hydrophoneFragment).add(listnerMode, (Fragment) this.chatFragment).hide((Fragment) this.hydrophoneFragment).hide((Fragment) this.chatFragment).commitAllowingStateLoss();
                FragmentManager fm = this.getSupportFragmentManager();

                this.correlationFragment = IterativeResultsFragment.newInstance();
                fm.beginTransaction().add(R.id.map, this.correlationFragment).hide(this.correlationFragment).commitAllowingStateLoss();
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }
    }

    /**
     * Zero button resources leave both buttons as the dialog sets them by default.
     */
    @Override
    public void showDescription(int titleRes, int descumRes) {
        this.showDescription(titleRes, descumRes, 0, 0, null, null);
    }

    /**
     * Dismisses any visible description dialog, then builds a new one. A button's text is set only
     * for a resource id above 0. Its listener is set only when that text was set and the listener
     * is non-null.
     */
    @Override
    public void showDescription(int titleRes, int descumRes, int btnConfRes, int btnCenRes, View.OnClickListener btnConf, View.OnClickListener btnCan) {
        try {
            if(this.optionsDialog != null && this.optionsDialog.isVisible()) {
                this.optionsDialog.dismissAllowingStateLoss();
            }
            this.optionsDialog = DescriptionDialog.newInstance(titleRes, descumRes);
            if(btnConfRes > 0) {
                this.optionsDialog.setPositiveTextRes(btnConfRes);
                if(btnConf != null) {
                    this.optionsDialog.setPositiveListener(btnConf);
                }
            }
            if(btnCenRes > 0) {
                this.optionsDialog.setNegativeTextRes(btnCenRes);
                if(btnCan != null) {
                    this.optionsDialog.setNegativeListener(btnCan);
                }
            }
            this.optionsDialog.show(this.getFragmentManager(), null);
        } catch (Throwable e) {
            AppGlobals.logError(e);
        }

    }

    @Override
    public void setMonitorState(int monitorState, boolean requiresLookupMode) {
    }

    /**
     * Passes the request to AppState; showSpectrogram uses this to ask for data missing from a
     * record.
     */
    public void requestCorrelationSample(CorrelationSample sample) {
        try {
            AppState cWorker = AppGlobals.getInstance().getState();
            cWorker.requestSample(sample);
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    /**
     * Binds the record only to a visible spectrogram dialog; when none is visible, the data is not
     * kept here.
     */
    @Override
    public void updateSpectrogram(CorrelationRecord corr) {
        try {
            if(this.spectrogramDialog != null && this.spectrogramDialog.isVisible()) {
                this.spectrogramDialog.bindSample(corr);
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    /**
     * Finds the map's correlation item whose record id equals corr's. It writes the new length and
     * the user's distance into that item's record, moves the item to location, zooms in and shows
     * it. With no match, no tracking service or no map controller, the map is left unchanged.
     */
    @Override
    public void updateLeakLocation(CorrelationRecord corr, GeoPoint location, double length, double radius) {
        try {
            CorrelationHolder pCorr = null;
            TrackingService service = this.getTrackingService();
            MapController map = null;
            Collection sItem = null;
            if(service != null) {
                map = service.getMapController();
            }

            if(map != null) {
                sItem = service.getMapController().getItemsIn(MapItemType.SAMPLE);
            }

            if(sItem != null) {
                Iterator it = sItem.iterator();

                while(it.hasNext()) {
                    MapItem od = (MapItem)it.next();
                    if(od instanceof SampleItem) {
                        SampleItem sampleItem = (SampleItem)od;
                        // Only correlation samples are compared, so a sample of another type with
                        // the same id is skipped.
                        if(sampleItem.record.m_eSampleType == SampleType.CORRELATION) {
                            CorrelationRecord record = (CorrelationRecord)sampleItem.record;
                            if(corr.m_nId == record.m_nId) {
                                pCorr = (CorrelationHolder)sampleItem;
                                break;
                            }
                        }
                    }
                }
            }

            if(pCorr != null) {
                AppState state = AppGlobals.getInstance().getState();
                // The zoom never moves out: at zoom 17 it goes to 19, and at zoom 20 it stays at
                // 20.
                float minZoomLevel = Math.max(map.getZoom(), 19.0F);
                ((CorrelationRecord)pCorr.record).m_nLength = length;
                ((CorrelationRecord)pCorr.record).setDistanceFromUser(state.getUserName(), radius);
                pCorr.addTo(state.toMapPoint(location), map);
                map.zoomTo(state.toMapPoint(location), minZoomLevel);
                map.showItem(pCorr);
                // After the move, the passed record is marked as manually sized.
                if(!corr.m_bIsManuallyLength) {
                    corr.m_bIsManuallyLength = true;
                }
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    /**
     * Finds the map item for corr, redraws its sample layer with the point, the locations and the
     * two values, and passes the locations to the details panel if it is shown.
     */
    @Override
    public void showCorrelationPath(CorrelationRecord corr, GeoPoint p, Collection<LocationRecord> locations, double l, double r) {
        try {
            TrackingService service = this.getTrackingService();
            if(service != null) {
                SampleItem sample = service.getMapController().findSampleItem(corr);
                this.mapFragment.updateSampleLayer(sample, p, locations, l, r);
                if (correlationDetailsFragment != null && correlationDetailsFragment.isShown()) {
                    ((LeakPresenter) correlationDetailsFragment.getSelection()).setPipePoints(locations);
                }
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    /**
     * Builds a geo URI with a 0,0 center and the point as the query; latitude 10.5 and longitude
     * 20.25 give geo:0,0?q=10.5,20.25. It hands the URI to whatever app handles ACTION_VIEW, and
     * logs the exception if none does.
     */
    @Override
    public void openInMaps(GeoPoint loc) {
        try {
            String uri = "geo:0,0?q=" + loc.m_nLatitude + "," + loc.m_nLongitude;
            this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(uri)));
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    /**
     * Leaves the correlation details panel and returns to the sample view. It needs a details
     * fragment and a sample dialog that is a CorrelationDialog. With a sample, Back goes to the
     * chat if it is open, otherwise to the map. The map buttons are hidden, all features are
     * shown, the center shift is undone, the map centers on the sample, and the sample dialog is
     * reopened and given leakLength. The finally block removes the details fragment in every case,
     * including a null sample or a failure above.
     */
    @Override
    public void closeCorrelationDetails(Sample sample, double leakLength) {
        try {
            if(this.correlationDetailsFragment != null) {
                // Holds only when showSampleDialog last opened a correlation item, since that is
                // when it builds a CorrelationDialog.
                CorrelationDialog dialog = (CorrelationDialog)this.sampleDetailsDialog;
                if(dialog == null) {
                    AppGlobals.log("m_cSampleDetailsDialog is null");
                } else if(sample != null) {
                    SampleItem cSample = this.mapFragment.getMapController().findSampleItem(sample);
                    if (chatFragment != null && chatFragment.isShown()) {
                        currentFragment = chatFragment;
                    } else {
                        currentFragment = mapFragment;
                    }
                    this.mapFragment.setButtonsVisible(false);
                    this.mapFragment.showAllFeatures();
                    this.mapFragment.shiftMapCenter(false);
                    this.mapFragment.centerMap(cSample.getPosition());
                    this.showSampleDialog(cSample);
                    dialog.adjustLeakDistance(leakLength);
                }
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        } finally {
            try {
                this.getFragmentManager().beginTransaction().remove(this.correlationDetailsFragment).commitAllowingStateLoss();
            } catch (Throwable ex) {
                AppGlobals.logError(ex);
            }

        }

    }

    /**
     * Moves the correlation map item whose record id equals sample's to p, shows it and zooms in
     * to at least level 19. When the details panel is shown and the map is a GoogleMapView, a task
     * 150 ms later scrolls the map vertically by a share of the screen height.
     */
    @Override
    public void moveCorrelationPoint(Sample sample, GeoPoint p) {
        try {
            AppState cWorker = AppGlobals.getInstance().getState();
            TrackingService service = this.getTrackingService();
            MapController map = service == null?null:service.getMapController();
            if(map != null) {
                float minZoomLevel = Math.max(map.getZoom(), 19.0F);
                SampleItem sItem = null;
                Iterator it = map.getItemsIn(MapItemType.SAMPLE).iterator();

                while(it.hasNext()) {
                    MapItem od = (MapItem)it.next();
                    if(od instanceof SampleItem) {
                        SampleItem sampleItem = (SampleItem)od;
                        if(sampleItem.record.m_eSampleType == SampleType.CORRELATION) {
                            Sample processedSample = sampleItem.record;
                            if(sample.m_nId == processedSample.m_nId) {
                                sItem = sampleItem;
                                break;
                            }
                        }
                    }
                }
                if(sItem != null) {
                    sItem.addTo(cWorker.toMapPoint(p), map);
                    map.showItem(sItem);
                    map.zoomTo(cWorker.toMapPoint(p), minZoomLevel);
                    if(this.isCorrelationDetailsShown()) {
                        if(map instanceof GoogleMapView) {
                            // Copied to a final local so the delayed Runnable can use it.
                            final MapController mapController = map;
                            // Shift the map up so the point stays visible above the details panel.
                            (new Handler()).postDelayed(new Runnable() {
                                public void run() {
                                    
                                        Display display = MainActivity.this.getWindowManager().getDefaultDisplay();
                                        if(display != null) {
                                            Point size = new Point();
                                            display.getSize(size);
                                            // Integer arithmetic: a display 1920 pixels high gives
                                            // 1920/2=960, 960/6=160 and 160*2=320, so offset is
                                            // -320, about a sixth of the height.
                                            float offset = (float) -(size.y / 2 / 6 * 2);
                                            mapController.scrollBy(0.0F, offset);
                                        }

                                }
                            }, 150L);
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    @Override
    public void setMapType(MapType mapType) {
        try {
            TrackingService service = this.getTrackingService();
            if(service != null) {
                service.applyMapType(mapType);
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    /**
     * Closes the measure tool when it is shown. Otherwise it creates one bound to pMap, adds it
     * over the map and makes it the Back target.
     */
    @Override
    public void toggleDistanceMeasure(MapController pMap) {
        try {
            if(this.analysisDialog != null && this.analysisDialog.isShown()) {
                this.closeDistanceMeasure();
            } else {
                this.analysisDialog = DistanceMeasureFragment.newInstance(pMap);
                this.getFragmentManager().beginTransaction().add(R.id.map, this.analysisDialog).commitAllowingStateLoss();
                this.currentFragment = this.analysisDialog;
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    /**
     * Only items on the FIXED_LEAK and FIXED_SENSOR layers open a dialog; items on any other layer
     * are ignored here.
     */
    @Override
    public <T> void showItemDialog(MapItem<T> item) {
        try {
            switch(item.getLayer()) {
                case FIXED_LEAK:
                case FIXED_SENSOR:
                    FixedAlertDialogFragment dialog = FixedAlertDialogFragment.newInstance(item);
                    dialog.show(this.getFragmentManager(), null);
                    break;
                default:
                    break;
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    /**
     * Forwards to applyMapType, exactly as setMapType does.
     */
    @Override
    public void setMapLayer(MapType mapType) {
        try {
            TrackingService service = this.getTrackingService();
            if(service != null) {
                service.applyMapType(mapType);
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    /**
     * Replaces any previous spectrogram dialog with one for this record. If the record has no
     * SPECTROGRAM attachment yet, it asks AppState for the sample by record id, length and
     * velocity value. updateSpectrogram binds the returned data while the dialog is visible, and
     * each tick refreshes its loading indicator.
     */
    @Override
    public void showSpectrogram(CorrelationHolder corr) {
        try {
            if(this.spectrogramDialog != null) {
                this.spectrogramDialog.dismissAllowingStateLoss();
            }

            this.spectrogramDialog = AnalysisFragment.newInstance((CorrelationRecord)corr.record);
            this.spectrogramDialog.show(this.getFragmentManager(), null);
            if(!((CorrelationRecord)corr.record).m_acBlobs.containsKey(AttachmentType.SPECTROGRAM)) {
                this.requestCorrelationSample(new CorrelationSample(((CorrelationRecord)corr.record).m_nId, ((CorrelationRecord)corr.record).m_nLength, ((CorrelationRecord)corr.record).m_cVelocity.getValue()));
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    /**
     * Opens the details panel for pCorr over the map and makes it the Back target. It then shows
     * the map buttons, hides the tapped item's sample layer, shifts the map center and centers on
     * the correlation. closeCorrelationDetails reverses these map steps when it is given a sample.
     */
    @Override
    public void showCorrelationDetails(CorrelationHolder pCorr, MapItem pItem) {
        try {
            this.correlationDetailsFragment = CorrelationSampleFragment.newInstance(pCorr.record);
            this.getFragmentManager().beginTransaction().add(R.id.map, this.correlationDetailsFragment).commitAllowingStateLoss();
            this.currentFragment = this.correlationDetailsFragment;
            this.mapFragment.setButtonsVisible(true);
            this.mapFragment.hideSampleLayer(pItem);
            this.mapFragment.shiftMapCenter(true);
            this.mapFragment.centerMap(pCorr.getPosition());
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    /**
     * Updates only a visible sample dialog; an address that arrives while none is visible is not
     * kept.
     */
    @Override
    public void setSampleAddress(SampleItem oSample, final String address) {
        try {
            if(this.sampleDetailsDialog != null && this.sampleDetailsDialog.isVisible()) {
                this.sampleDetailsDialog.setAddress(address);
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    /**
     * Accepts any object and ignores everything that is not a Sample.
     */
    @Override
    public void onSampleObject(Object sample) {
        try {
            if(sample instanceof Sample) {
                Sample sampleObject = (Sample)sample;
                TrackingService cSamplePublisher = this.getTrackingService();
                if(cSamplePublisher != null) {
                    cSamplePublisher.addSample(sampleObject);
                }
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    @Override
    public void runOnUi(Runnable pTask) {
        this.runOnUiThread(pTask);
    }

    @Override
    public void showLocations(Collection<LocationRecord> locs) {
        try {
            if(this.mapFragment != null) {
                this.mapFragment.updateMarkers(locs);
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    /**
     * Forwards the flag to the tracking service's applyVisibility.
     */
    @Override
    public int setRequestFlag(boolean requestFlag) {
        int nRetValue = 0;

        try {
            TrackingService service = this.getTrackingService();
            if(service != null) {
                service.applyVisibility(requestFlag);
            }
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Returns the service's recording status, 0 when there is no service, or EC_ExceptionOccur on
     * failure.
     */
    @Override
    public int getTrackingStatus() {
        int nRetValue = 0;

        try {
            TrackingService service = this.getTrackingService();
            if(service != null) {
                nRetValue = service.getRecordingStatus();
            }
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Refreshes the actions of a visible sample dialog; a saved correlation also shows a long
     * success toast. A null sample makes the type check throw, which is logged and returned as
     * EC_ExceptionOccur.
     */
    @Override
    public int onSampleSaved(Sample sample) {
        int nRetValue = 0;

        try {
            if(this.sampleDetailsDialog != null && this.sampleDetailsDialog.isVisible()) {
                this.sampleDetailsDialog.updateActions();
            }

            if(sample.m_eSampleType == SampleType.CORRELATION) {
                Toast.makeText(this, R.string.save_success_message, Toast.LENGTH_LONG).show();
            }
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    @Override
    public int removeSampleItem(SampleItem item) {
        int nRetValue = 0;

        try {
            TrackingService service = this.getTrackingService();
            if(service != null) {
                service.removeItem(item);
            }
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    @Override
    public int updatePartners(List<PartnerInfo> partners) {
        int nRetValue = 0;

        try {
            TrackingService service = this.getTrackingService();
            if(service != null) {
                nRetValue = service.updatePartners(partners);
            }
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Sets the tracking service's recording flag and the survey sensor's auto-calibration to the
     * same value. There is no try block or null check, so a missing map presenter or listener
     * fragment throws to the caller.
     */
    @Override
    public int setAutoCalibration(boolean state) {
        TrackingService service = getTrackingService();
        SurveySensor sensor = getSurveySensor();
        service.setRecordingFlag(state);
        sensor.setAutoCalibration(state);
        return 0;
    }

    /**
     * Dismisses a visible progress dialog and drops the reference; closeSamplingProgress also
     * dismisses it but keeps the reference.
     */
    @Override
    public int dismissSamplingProgress() {
        int nRetValue = 0;

        try {
            if(this.audioProgressDialog != null && this.audioProgressDialog.isVisible()) {
                this.audioProgressDialog.dismissAllowingStateLoss();
                this.audioProgressDialog = null;
            }
        } catch (Throwable e) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(e);
        }

        return nRetValue;
    }

    /**
     * Opens the details dialog for one map item after closing any earlier one; a null item or a
     * DELETED sample is only logged. Correlation items get a CorrelationDialog, which
     * closeCorrelationDetails needs; other items get a SampleDialog. The map then centers on the
     * item. Always returns 0, even on failure.
     */
    @Override
    public int showSampleDialog(SampleItem item) {
        try {
            if(item == null) {
                AppGlobals.log("showSampleDialog: cSample is NULL.");
            } else if(item.record.m_eStatus == SampleStatus.DELETED) {
                AppGlobals.log("can\'t show dialog of deleted sample.");
            } else {
                if(this.sampleDetailsDialog != null) {
                    this.sampleDetailsDialog.dismissAllowingStateLoss();
                }
                this.sampleDetailsDialog = null;
                if(item.record.m_eSampleType == SampleType.CORRELATION) {
                    this.sampleDetailsDialog = CorrelationDialog.create((CorrelationHolder)item);
                } else {
                    this.sampleDetailsDialog = SampleDialog.newInstance(item);
                }
                this.sampleDetailsDialog.show(this.getFragmentManager(), null);
                this.mapFragment.centerMap(item.getPosition());
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }
        return 0;
    }

    /**
     * Zeroes the survey sensor's calibration and hides the listener screen; resetCalibration also
     * sets the state's calibration-reset flag. The loop passes false when it re-registers the
     * activity, and showMapFragment passes true. The Back target is not changed here.
     */
    @Override
    public int hideListener(boolean resetCalibration) {
        int nRetValue = 0;
        try {
            AppState nEnable = AppGlobals.getInstance().getState();
            if(this.hydrophoneFragment != null) {
                ((SurveySensor)this.hydrophoneFragment.getSelection()).zeroCalibration();
                this.getFragmentManager().beginTransaction().hide((Fragment) this.hydrophoneFragment).commitAllowingStateLoss();
            }

            if(resetCalibration) {
                nEnable.setCalibrationReset(true);
            }
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Hands the velocity list to the active measurement session. With no session, the call throws
     * and the exception is logged.
     */
    @Override
    public void setVelocities(List<CustomVelocity> velocity) {
        try {
            this.getActiveSampleSession().setSampleList(velocity);
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    /**
     * No exits the app. Yes opens this package's store page through the market: scheme, or through
     * the store's web page when no app handles that scheme.
     */
    @Override
    public int showObsoleteVersionDialog() {
        int nRetValue = 0;

        try {
            (new android.app.AlertDialog.Builder(this)).setIcon(R.mipmap.ic_launcher).setTitle("Obsolete version").setMessage("Do you want to update now?").setNegativeButton(R.string.selection_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.this.exit();
                }
            }).setPositiveButton(R.string.selection_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String appPackageName = MainActivity.this.getPackageName();

                    try {
                        MainActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException ex) {
                        MainActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }

                }
            }).show();
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Sets the service's busy flag; always returns 0.
     */
    @Override
    public int setSensorMode(boolean sensorMode) {
        try {
            TrackingService service = this.getTrackingService();
            if(service != null) {
                service.setBusy(sensorMode);
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

        return 0;
    }

    /**
     * Lists the user's project names in a picker. Tapping entry i publishes the item to project i,
     * since the name array is built in the same order. No projects gives an empty list; a null
     * project array throws and is logged.
     */
    @Override
    public void publishSample(SampleItem item) {
        try {
            AppState cWorker = AppGlobals.getInstance().getState();
            Project[] usrProjects = cWorker.getProjects();
            // Final copies for use inside the click listener.
            final Project[] usrProjectsRef = usrProjects;
            final SampleItem oSampleRef = item;
            final AppState cWorkerRef = cWorker;
            int length = usrProjects.length;
            CharSequence[] items1 = new CharSequence[length];

            for(int i = 0; i < length; ++i) {
                items1[i] = usrProjects[i].m_tName;
            }

            (new android.app.AlertDialog.Builder(this)).setTitle(R.string.title_select_projects_for_publish).setItems(items1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Project project = usrProjectsRef[which];
                        cWorkerRef.publish(oSampleRef, project);
                    } catch (Throwable ex) {
                        AppGlobals.logError(ex);
                    }

                }
            }).show();
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    /**
     * super runs first, so normal dispatch always happens; the code below can only change its
     * result to true.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean nRetValue;
        nRetValue = super.dispatchKeyEvent(event);
        try {
            AppState cWorker = AppGlobals.getInstance().getState();
            if(cWorker != null) {
                int nKeyCode = event.getKeyCode();
                int nAction = event.getAction();
                switch(nKeyCode) {
                    case 25:
                        // A press (ACTION_DOWN) that the state reports as handled by itself is
                        // consumed; otherwise super's result stands.
                        if (nAction == KeyEvent.ACTION_DOWN && cWorker.isVolumeKeyHandled()) {
                            nRetValue = true;
                        }
                }
            }
        } catch (Throwable e) {
            AppGlobals.logError(e);
        }
        return nRetValue;

    }

    /**
     * Has no effect without an active session and always returns 0. There is no try block, so an
     * exception from the controller reaches the caller.
     */
    @Override
    public int setIrCameraEnabled(boolean status) {
        MeasurementController controller = this.getActiveSampleSession();
        if(controller != null) {
            controller.setIrCameraEnabled(status);
        }

        return 0;
    }

    /**
     * Takes the same path as the system Back key.
     */
    @Override
    public int goBack() {
        this.onBackPressed();
        return 0;
    }

    /**
     * In virtual mode it shows a message through the state instead. Otherwise a new SettingsDialog
     * is shown and kept for getSettingsDialog.
     */
    @Override
    public int showSettings() {
        int nRetValue = 0;

        try {
            AppState state = AppGlobals.getInstance().getState();
            if(state.isVirtual()) {
                state.showMessage(this.getString(R.string.you_are_virtual_message));
            } else {
                this.tutorialDialog = new SettingsDialog();
                this.tutorialDialog.show(this.getFragmentManager(), null);
            }
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    @Override
    public SettingsDialog getSettingsDialog() {
        return this.tutorialDialog;
    }

    /**
     * Shows the hydrophone message on the listener screen. It needs initListenerFragments to have
     * run and has no try block.
     */
    @Override
    public int showHydrophoneMessage() {
        this.hydrophoneFragment.setLayerState(R.string.headphone_with_hydrophone, true, false);
        return 0;
    }

    /**
     * Clears the loop flag, stops the CWorker service and finishes the activity; the loop ends on
     * its next tick. Cancel on the EULA dialog, No on the obsolete-version dialog, and Back when
     * the current view allows it all end here.
     */
    @Override
    public int exit() {
        int nRetValue = 0;

        try {
            this.stopUpdates();
            this.stopService(new Intent(this, CWorker.class));
            AppGlobals.log("Stop Service");
            this.finish();
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Asks the listener screen (when shown) and the chat (when it is the Back target) to handle
     * Back through isChecked(). Their answers are not used; 0 is returned unless a call throws.
     */
    @Override
    public int handleBack() {
        int nRetValue = 0;
        try {
            if(this.hydrophoneFragment != null && this.hydrophoneFragment.isShown()) {
                this.hydrophoneFragment.isChecked();
            }
            if(this.currentFragment instanceof ChatView) {
                this.currentFragment.isChecked();
            }
        } catch (Throwable e) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(e);
        }
        return nRetValue;
    }

    @Override
    public int onIdle() {
        return 0;
    }

    @Override
    public void focusOn(GeoPoint point) {
        try {
            this.mapFragment.centerMap(point);
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }
    }

    @Override
    public boolean shouldShowToast() {
        // The banner lives on the map screen; while that is hidden, messages go out as toasts.
        return this.mapFragment == null || !this.mapFragment.isShown();
    }

    /**
     * Turns recording off in AppState; the activity's lifecycle is not touched.
     */
    @Override
    public void pause() {
        try {
            AppGlobals.getInstance().getState().setRecording(false);
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }
    }

    /**
     * findViewById returns null when the current layout has no view with that id.
     */
    @Override
    public View getIrCameraController() {
        return this.findViewById(R.id.imageViewIrCamera);
    }

    /**
     * The login screen's presenter restores its form; returns the presenter's code.
     */
    @Override
    public int resumeLogin() {
        int nRetValue = 0;

        try {
            nRetValue = ((LoginController)this.sensorFragment.getSelection()).resumeForm();
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Per-tick reconcile run by the loop. It shows the EULA while it is not accepted, matches the
     * login screen to shouldShowLogin, copies sensor info, applies the test mode, syncs the sample
     * and correlation views, and refreshes the spectrogram dialog. Returns 0 when there is no
     * state; otherwise it returns the value from refreshSpectrogramDialog, which replaces the one
     * from updateSampleDetails.
     */
    @Override
    public int count() {
        int nRetValue = 0;

        try {
            AppState cWorker1 = AppGlobals.getInstance().getState();
            if (cWorker1 == null) {
                return nRetValue;
            }

            boolean needsEula = !cWorker1.isEulaAccepted();
            if (needsEula) {
                this.showEulaDialog();
            }

            boolean isSensorFragmentVisible = false;
            if (this.sensorFragment != null) {
                isSensorFragmentVisible = this.sensorFragment.isShown();
            }

            boolean canRecord = cWorker1.shouldShowLogin();
            TestMode eTestType = cWorker1.getTestMode();
            // Login visibility follows shouldShowLogin: showing the login screen hides the map,
            // and hiding it shows the map.
            if (canRecord != isSensorFragmentVisible) {
                this.setSensorFragmentVisible(canRecord);
            } else if (!canRecord && !this.mapFragment.isShown()) {
                this.setSensorFragmentVisible(false);
            }

            this.updateSensorInfo();
            // applyLoginState runs after the login screen is settled, because it checks whether
            // that screen is shown to decide on the connecting dialog.
            this.applyLoginState(eTestType);
            if (this.mapFragment.isShown()) {
                SamplingPresenter presenter = (SamplingPresenter)this.mapFragment.getSelection();
            }

            nRetValue = this.updateSampleDetails();
            nRetValue = this.refreshSpectrogramDialog();
        } catch (Throwable e) {
            AppGlobals.logError(e);
        }
        return nRetValue;
    }

    /**
     * Asks the login presenter to load saved credentials and returns its code.
     */
    @Override
    public int submitLogin() {
        int nRetValue = 0;

        try {
            nRetValue = ((LoginController)this.sensorFragment.getSelection()).loadSavedCredentials();
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    /**
     * Hides the chat and brings back the map controls if the chat was shown. Back then goes to the
     * correlation details panel if it is open, otherwise to the map. If the chat fragment was
     * never created, the call throws, is logged and returns EC_ExceptionOccur.
     */
    @Override
    public int hideChat() {
        int nRetValue = 0;
        try {

            if(this.chatFragment.isShown()) {
                this.getFragmentManager().beginTransaction().hide((Fragment) this.chatFragment).commitAllowingStateLoss();
                this.mapFragment.setMapControlsVisible(true);
            }

            if (this.correlationDetailsFragment != null && correlationDetailsFragment.isShown()) {
                currentFragment = correlationDetailsFragment;
            } else {
                currentFragment = mapFragment;
            }
        } catch (Throwable e) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(e);
        }

        return nRetValue;
    }

    /**
     * Clears the chat presenter's input when both the fragment and its presenter exist.
     */
    @Override
    public int resetChatInput() {
        int nRetValue = 0;
        try {
            if(this.chatFragment != null) {
                ChatPresenter cPainter = (ChatPresenter)this.chatFragment.getSelection();
                if(cPainter != null) {
                    cPainter.resetInput();
                }
            }
        } catch (Throwable e) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(e);
        }

        return nRetValue;
    }

    /**
     * Presenter of the listener fragment. It throws if initListenerFragments has not run, and
     * callers without their own try pass that on.
     */
    @Override
    public SurveySensor getSurveySensor() {
        return (SurveySensor)this.hydrophoneFragment.getSelection();
    }

    @Override
    public void reloadMap() {
        try {
            if(this.mapFragment !=null) {
                this.mapFragment.reloadMap();
            }
        } catch (Throwable e) {
            AppGlobals.logError(e);
        }
    }

    @Override
    public void showPermissionRequired() {
        (new android.app.AlertDialog.Builder(this)).setMessage("Require permission").show();
    }

    /**
     * Refreshes the tracking view and switches an existing details panel to pipe mode, the
     * counterpart of updateZone's manual mode.
     */
    @Override
    public void showPipeMode() {
        try {
            TrackingService service = this.getTrackingService();
            if(service != null) {
                service.refreshView();
            }

            if(this.correlationDetailsFragment != null) {
                ((LeakPresenter)this.correlationDetailsFragment.getSelection()).switchToPipeMode();
            }
        } catch (Throwable e) {
            AppGlobals.logError(e);
        }
    }

    @Override
    public void closeSamplingProgress() {
        try {
            if(this.audioProgressDialog != null && this.audioProgressDialog.isVisible()) {
                this.audioProgressDialog.dismissAllowingStateLoss();
            }
        } catch (Throwable e) {
            AppGlobals.logError(e);
        }
    }

    /**
     * Presenter of the map fragment, cast to TrackingService. It throws if the map fragment does
     * not exist; most callers here wrap it in a try block.
     */
    @Override
    public TrackingService getTrackingService() {
        return (TrackingService)this.mapFragment.getSelection();
    }

    /**
     * Asks whether to wait for the server or work offline, with at most one dialog at a time. The
     * flag is cleared on dismiss, which follows either button or a cancel, and also when building
     * the dialog fails. If the state is still NOT_LOGGED_IN and the login screen is hidden,
     * applyLoginState then opens the connecting dialog again on the next tick.
     */
    @Override
    public void showWorkOfflineDialog() {
        try {
            if (!this.offlineDialogShowing) {
                this.offlineDialogShowing = true;
                TextView titleView = new TextView(this);
                titleView.setText(R.string.go_work_offline_title);
                titleView.setTextSize(3, 10.0F);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                titleView.setTextColor(Color.BLACK);
                titleView.setGravity(Gravity.CENTER);
                (new AlertDialog.Builder(this)).setCustomTitle(titleView).setMessage(R.string.go_work_offline_message)
                        .setNegativeButton(R.string.selection_wait, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    AppGlobals.getInstance().getState().waitForConnection();
                                } catch (Throwable ex) {
                                    AppGlobals.logError(ex);
                                }

                            }
                        }).setPositiveButton(R.string.selection_offline, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            AppGlobals.getInstance().getState().goOffline();
                        } catch (Throwable e) {
                            AppGlobals.logError(e);
                        }

                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        // Runs after either button and after a cancel, so the flag clears whenever
                        // the dialog closes.
                        MainActivity.this.offlineDialogShowing = false;
                    }
                }).show();
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
            this.offlineDialogShowing = false;
        }
    }

    /**
     * Updates the loading indicator of a visible spectrogram dialog on each tick; always returns
     * 0.
     */
    private int refreshSpectrogramDialog() {
        try {
            if (this.spectrogramDialog != null && this.spectrogramDialog.isVisible()) {
                this.spectrogramDialog.updateLoadingVisibility();
            }
        } catch (Throwable e) {
            AppGlobals.logError(e);
        }
        return 0;
    }

    /**
     * Starts the CWorker service only when AppGlobals has no state yet, so recreating the activity
     * does not request it again. It then adds the login and map fragments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.activity_maps);
            if(AppGlobals.getInstance().getState() == null) {
                this.startService(new Intent(this, CWorker.class));
            }

            this.initFragments();
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    /**
     * The refresh loop runs from here until onStop clears its flag.
     */
    @Override
    protected void onStart() {
        try {
            super.onStart();
            this.startUpdates();
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
            this.stopUpdates();
        } catch (Throwable e) {
            AppGlobals.logError(e);
        }

    }

    @Override
    public int showDevelopmentDialog() {
        int nRetValue = 0;

        try {
            (new DevelopmentDialog()).show(this.getFragmentManager(), null);
        } catch (Throwable ex) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return nRetValue;
    }

    @Override
    public int getOptions() {
        return 0;
    }

    /**
     * Idle means no sampling progress dialog is visible; any failure counts as busy.
     */
    @Override
    public boolean isSamplingIdle() {
        boolean bRetValue = true;

        try {
            if(this.audioProgressDialog != null && this.audioProgressDialog.isVisible()) {
                bRetValue = false;
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
            bRetValue = false;
        }

        return bRetValue;
    }

    /**
     * Without a partner in AppState, it shows a banner on the map instead of the chat. Otherwise
     * it shows the chat, hides the map controls and points Back at the chat; hideChat reverses all
     * three.
     */
    @Override
    public int showChat() {
        int nRetValue = 0;

        try {
            if(AppGlobals.getInstance().getState().getPartner() == null) {
                if(this.mapFragment != null) {
                    this.mapFragment.setLayerState(R.string.message_chat_without_partner, true, false);
                }
            } else {
                this.getFragmentManager().beginTransaction().show((Fragment) this.chatFragment).commitAllowingStateLoss();
                this.mapFragment.setMapControlsVisible(false);
                // Back goes to the chat only while it is shown.
                currentFragment = chatFragment;
            }
        } catch (Throwable e) {
            nRetValue = Constants.EC_ExceptionOccur;
            AppGlobals.logError(e);
        }
        return nRetValue;
    }

    /**
     * Restarts the loop if it stopped while another activity was in front (nothing changes if it
     * is still running). It then hands the result to the state, which this cast requires to be a
     * CWorker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.startUpdates();
        CWorker cWorker = (CWorker) AppGlobals.getInstance().getState();
        cWorker.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * The state returned by AppGlobals receives the result twice: once through
     * CWorker.handlePermissionsResult and once through onPermissionsResult together with this
     * activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CWorker journal = (CWorker) AppGlobals.getInstance().getState();
        journal.handlePermissionsResult(requestCode, permissions, grantResults);
        AppGlobals.getInstance().getState().onPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Exits only when there is no Back target or its isChecked() returns true; otherwise the
     * target has handled Back and the activity stays. super.onBackPressed() is never called.
     */
    @Override
    public void onBackPressed() {
        try {
            boolean exit = currentFragment==null?true:currentFragment.isChecked();
            if(exit) {
                this.exit();
            }
        } catch (Throwable ex) {
            AppGlobals.logError(ex);
        }

    }
}
