/*
 * Binds the widgets of a settings drawer and serves as the view half of a MeasurementPresenter
 * that the constructor builds around it. User input from buttons, check boxes, radios, spinners
 * and ControlView steppers is routed by view id to presenter calls. The presenter pushes state
 * back through the MeasurementView setters, and most of those detach the widget's listener while
 * changing it, so the change does not come back as user input. Widget fields stay null until
 * initViews runs, so it has to come before attachListeners, getWindowCount (which builds the
 * spinner adapters) and the setters. count() reapplies per-mode row visibility, icons, help
 * markers and the diameter unit, and a notification banner slides in and can hide itself after
 * four seconds.
 */
package com.pelvevex.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltevo.config.Constants;
import com.teltevo.pipe.PipeType;
import com.teltevo.config.SampleEnums.SensorType;
import com.teltevo.velocity.CustomVelocity;
import com.teltevo.velocity.PipeDiameterVelocity;
import com.teltevo.velocity.Velocity;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.pelvevex.globals.MainActivity;
import com.pelvevex.globals.MainController;
import com.pelvevex.globals.enums.DiameterUnit;
import com.pelvevex.globals.enums.DistanceUnit;
import com.pelvevex.globals.enums.TestMode;
import com.pelvevex.adapters.PipeTypeAdapter;
import com.pelvevex.adapters.ValueSpinnerAdapter;
import com.pelvevex.adapters.VelocityAdapter;
import com.views.AQSSpinnerEx;
import com.views.ControlView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One object listens for everything. The two onCheckedChanged overloads split the work: the
 * CompoundButton version handles the check boxes and the three velocity radios, and the RadioGroup
 * version handles only the sensor-type group.
 */
public class SettingsDrawerView implements View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener,
        MeasurementView,
        ControlView.ValueChangeListener{

    /**
     * pipeAndVelocityLayout is made visible in every mode applyState handles. velocityCustomLayout
     * is shown or hidden only by setSampleListEnabled.
     */
    private LinearLayout pipeAndVelocityLayout;
    private LinearLayout velocityCustomLayout;

    /**
     * setSelectedItem checks exactly one of these three radios. Which one is checked decides what
     * getSelectedSample builds, and it is what isRecordingVisible and isTaskEnabled report.
     */
    private RadioButton pipeAndDiameterRadio;
    private RadioButton customVelocityRadio;
    private RadioButton multiVelocityRadio;

    private TextView velocityText;
    private TextView velocityUnitsText;
    private TextView multiMaterialsText;

    /**
     * AQSSpinnerEx adds getClicked, which isFilterVisible reads. onItemSelected and
     * spinnerListener tell the three spinners apart by view id.
     */
    private AQSSpinnerEx pipeTypeSpinner;
    private AQSSpinnerEx pipeDiameterSpinner;
    private AQSSpinnerEx velocitySpinner;

    private TextView notificationText;
    /**
     * True from the moment the slide-in starts until refresh plays the slide-out. It keeps a
     * second message from replaying the entry animation while one is already up.
     */
    private boolean notificationShown;
    /**
     * Wall-clock time in milliseconds after which hideNotificationTask may hide the banner. Each
     * auto-hide message sets it to now plus 4000.
     */
    private long notificationExpiry;

    /**
     * Diameter unit the diameter list was last redrawn for. It starts null, so the first count()
     * with an adapter in place always redraws the list.
     */
    private DiameterUnit lastDiameterUnit;

    private ImageView helpButton;
    private ImageView taskPartnerHelp;
    private ImageView sensorTypeHelp;
    private ImageView velocityHelp;
    private ImageView sampleDurationHelp;
    private ImageView waveCountHelp;
    private ImageView attachToPipeHelp;
    private ImageView outOfBracketsHelp;
    private ImageView managerAutoSampleHelp;
    private ImageView autoConfirmHelp;
    private ImageView offlineModeHelp;
    private ImageView customSampleTimeHelp;
    private PipeTypeAdapter pipeTypeAdapter;
    private ValueSpinnerAdapter pipeDiameterAdapter;
    private VelocityAdapter velocityAdapter;
    private ImageView offlineModeImage;
    private ImageView advancedButtonImage;
    private ImageView vibrationButtonImage;
    private RadioGroup sensorTypeGroup;
    private Button tasksSettingButton;
    private LinearLayout sampleDurationLayout;
    private LinearLayout sendWavNumberLayout;
    private LinearLayout partnerNameLayout;
    private LinearLayout sensorTypeLayout;
    private LinearLayout manageCorrelationLayout;
    private LinearLayout autoAttachCorrelationLayout;
    private LinearLayout autoConfirmSurveyLayout;
    private Button partnerNameButton;
    private CheckBox autoAttachCheck;
    private CheckBox autoFixOutOfBracketsCheck;
    private CheckBox managerCheck;
    private CheckBox autoSampleCheck;
    private CheckBox autoConfirmSurveyCheck;
    private CheckBox useCustomSampleTimeCheck;
    private ControlView sampleTimeControl;
    private ControlView sendWavNumberControl;
    private ControlView customSampleTimeControl;
    /**
     * Built by the constructor with this view. User actions are forwarded to it, count() delegates
     * to it, and getSelection returns it.
     */
    private MeasurementController presenter;
    private boolean initialized = false;
    /**
     * Last drawable set on the vibration button. 0 is never a valid Android resource id, so the
     * first setAutoSaveEnabled call always sets an image.
     */
    private int vibrationIconRes = 0;
    /**
     * Hides the banner only once notificationExpiry has passed, and otherwise posts itself again
     * for the remaining time. Example: a message at t=0 sets expiry 4000, and another at t=3000
     * moves it to 7000. The run from the first post fires near t=4000, finds 7000 still ahead, and
     * reposts for about 3000 ms, so the second message still gets its full four seconds.
     */
    private Runnable hideNotificationTask = new Runnable() {
        @Override
        public void run() {
            if(System.currentTimeMillis() > notificationExpiry) {
                refresh();
            }
            else {
                notificationText.postDelayed(this, notificationExpiry - System.currentTimeMillis());
            }
        }
    };




    private Activity activity;

    /**
     * A failure while building the presenter or its views is only logged. The object is still
     * returned, but its widget fields may be null, and later calls then fail inside their own
     * catch blocks.
     */
    public SettingsDrawerView(Activity theActivity){
        try {
            activity = theActivity;
            presenter = new MeasurementPresenter(this);
            presenter.initializeViews();
        }
        catch (Throwable ex){
            AppGlobals.logError(ex);
        }
    }

    /**
     * Sets which settings rows appear for the current test mode; count() calls it each time. The
     * rows affected are sensor type, partner, auto-attach, manager, auto-confirm, sample duration,
     * wave count, and pipe and velocity.
     */
    private void applyState(TestMode state) {
        switch (state){
            // Survey tester and idle share one layout: auto-confirm and sample duration are shown,
            // and every correlation-only row is hidden.
            case SURVEY_TESTER:
            case IDLE:
                sensorTypeLayout.setVisibility(View.GONE);
                partnerNameLayout.setVisibility(View.GONE);
                autoAttachCorrelationLayout.setVisibility(View.GONE);
                manageCorrelationLayout.setVisibility(View.GONE);
                autoConfirmSurveyLayout.setVisibility(View.VISIBLE);
                sampleDurationLayout.setVisibility(View.VISIBLE);
                sendWavNumberLayout.setVisibility(View.GONE);
                pipeAndVelocityLayout.setVisibility(View.VISIBLE);
                break;

            // Pipe listener keeps only the pipe and velocity block. Auto-confirm and sample
            // duration are hidden as well.
            case PIPE_LISTENER:
                sensorTypeLayout.setVisibility(View.GONE);
                partnerNameLayout.setVisibility(View.GONE);
                autoAttachCorrelationLayout.setVisibility(View.GONE);
                manageCorrelationLayout.setVisibility(View.GONE);
                autoConfirmSurveyLayout.setVisibility(View.GONE);
                sampleDurationLayout.setVisibility(View.GONE);
                sendWavNumberLayout.setVisibility(View.GONE);
                pipeAndVelocityLayout.setVisibility(View.VISIBLE);
                break;

            // Not logged in uses the same row set as survey tester and idle.
            case NOT_LOGGED_IN:
                sensorTypeLayout.setVisibility(View.GONE);
                partnerNameLayout.setVisibility(View.GONE);
                autoAttachCorrelationLayout.setVisibility(View.GONE);
                manageCorrelationLayout.setVisibility(View.GONE);
                autoConfirmSurveyLayout.setVisibility(View.VISIBLE);
                sampleDurationLayout.setVisibility(View.VISIBLE);
                sendWavNumberLayout.setVisibility(View.GONE);
                pipeAndVelocityLayout.setVisibility(View.VISIBLE);
                break;

            // Correlation shows the partner, auto-attach and manager rows. The wave-count row and
            // the custom sample time stepper also depend on the presenter: the wave count is
            // hidden while isMonitoring() is true, and the custom time stepper appears only while
            // isSampling() is true.
            case CORRELATION: {
                final int customTimeVisibility  = (this.presenter.isSampling() ? View.VISIBLE : View.GONE);
                final int sendWavNumberLayoutVisibility = (this.presenter.isMonitoring() ? View.GONE : View.VISIBLE);

                sensorTypeLayout.setVisibility(View.GONE);
                partnerNameLayout.setVisibility(View.VISIBLE);
                autoAttachCorrelationLayout.setVisibility(View.VISIBLE);
                manageCorrelationLayout.setVisibility(View.VISIBLE);
                autoConfirmSurveyLayout.setVisibility(View.GONE);
                sampleDurationLayout.setVisibility(View.GONE);
                pipeAndVelocityLayout.setVisibility(View.VISIBLE);
                // Each visibility is compared before it is written, so repeated count() calls
                // leave a row that already matches untouched.
                if (sendWavNumberLayout.getVisibility() != sendWavNumberLayoutVisibility) {
                    sendWavNumberLayout.setVisibility(sendWavNumberLayoutVisibility);
                }
                if (customSampleTimeControl.getVisibility() != customTimeVisibility) {
                    customSampleTimeControl.setVisibility(customTimeVisibility);
                }
                break;
            }

            // Any other mode leaves every row as the last handled mode set it.
            default:
                break;
        }
    }

    /**
     * Looks up the pipe and velocity widgets inside the given view and attaches this object to the
     * three velocity radios. It returns 0, or Constants.EC_ExceptionOccur after logging if a
     * lookup or cast throws. initViews does not read the return value.
     */
    private int bindPipeViews(View view) {
        int result;

        try {
            pipeAndVelocityLayout = (LinearLayout)view.findViewById(R.id.layoutPipeAndVelocity);
            velocityCustomLayout = (LinearLayout)view.findViewById(R.id.layoutVelocityCustom);
            pipeAndDiameterRadio = (RadioButton)view.findViewById(R.id.radioButtonSettingsPipeAndDiameter);
            customVelocityRadio = (RadioButton)view.findViewById(R.id.radioButtonSettingsCustomVelocity);
            multiVelocityRadio = (RadioButton)view.findViewById(R.id.radioButtonSettingsMultiVelocity);
            velocityText = (TextView)view.findViewById(R.id.textViewSettingsVelocity);
            velocityUnitsText = (TextView)view.findViewById(R.id.textViewSettingsVelocityUnits);
            multiMaterialsText = (TextView)view.findViewById(R.id.textViewSettingsMultiMaterials);
            pipeTypeSpinner = (AQSSpinnerEx)view.findViewById(R.id.spinnerSettingsPipeType);
            pipeDiameterSpinner = (AQSSpinnerEx) view.findViewById(R.id.spinnerSettingsPipeDiameter);
            velocitySpinner = (AQSSpinnerEx) view.findViewById(R.id.spinnerSettingsVelocity);

            // The three velocity radios go through onCheckedChanged(CompoundButton), which acts
            // only for the radio being checked.
            this.pipeAndDiameterRadio.setOnCheckedChangeListener(this);
            this.customVelocityRadio.setOnCheckedChangeListener(this);
            this.multiVelocityRadio.setOnCheckedChangeListener(this);

            result = 0;
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
            result = Constants.EC_ExceptionOccur;
        }

        return(result);
    }

    /**
     * The main help button goes to onClick, which toggles helpMode. The eleven per-row icons share
     * helpClickListener, which opens a description picked by the icon's id. Returns 0, or
     * EC_ExceptionOccur after logging.
     */
    private int bindHelpViews(View view) {
        int result;

        try {
            this.helpButton = (ImageView) view.findViewById(R.id.settingsHelpButton);
            this.taskPartnerHelp = (ImageView) view.findViewById(R.id.settingHelpTaskPartnerRow);
            this.sensorTypeHelp = (ImageView) view.findViewById(R.id.settingHelpSensorType);
            this.velocityHelp = (ImageView) view.findViewById(R.id.settingHelpVelocity);
            this.sampleDurationHelp = (ImageView) view.findViewById(R.id.settingHelpSampleDuration);
            this.waveCountHelp = (ImageView) view.findViewById(R.id.settingHelpCorrelationWaveCount);
            this.attachToPipeHelp = (ImageView) view.findViewById(R.id.settingHelpAttachToPipe);
            this.outOfBracketsHelp = (ImageView) view.findViewById(R.id.settingHelpOutOfBrackets);
            this.managerAutoSampleHelp = (ImageView) view.findViewById(R.id.settingHelpManagerAutoSample);
            this.autoConfirmHelp = (ImageView) view.findViewById(R.id.settingHelpAutoConfirm);
            this.offlineModeHelp = (ImageView) view.findViewById(R.id.settingHelpOfflineMode);
            this.customSampleTimeHelp = (ImageView) view.findViewById(R.id.settingHelpButtonCustomSampleTime);

            this.helpButton.setOnClickListener(this);
            this.taskPartnerHelp.setOnClickListener(helpClickListener);
            this.sensorTypeHelp.setOnClickListener(helpClickListener);
            this.velocityHelp.setOnClickListener(helpClickListener);
            this.sampleDurationHelp.setOnClickListener(helpClickListener);
            this.waveCountHelp.setOnClickListener(helpClickListener);
            this.attachToPipeHelp.setOnClickListener(helpClickListener);
            this.outOfBracketsHelp.setOnClickListener(helpClickListener);
            this.managerAutoSampleHelp.setOnClickListener(helpClickListener);
            this.autoConfirmHelp.setOnClickListener(helpClickListener);
            this.offlineModeHelp.setOnClickListener(helpClickListener);
            this.customSampleTimeHelp.setOnClickListener(helpClickListener);
            result = 0;
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
            result = Constants.EC_ExceptionOccur;
        }

        return(result);
    }


    /**
     * Chooses the online or offline drawable from AppState.isOnline(). With no state, the image is
     * left as it was.
     */
    private void refreshOfflineIcon(){
        try {
            AppState state = AppGlobals.getInstance().getState();
            if(state != null){
                final int idImage;

                if (state.isOnline()) {
                    idImage = R.drawable.dbl_sel_online_button;
                }
                else{
                    idImage = R.drawable.dbl_sel_offline_button;
                }

                this.offlineModeImage.setImageResource(idImage);
            }
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }

    /**
     * taskPartnerHelp stands in for the whole group. All eleven icons are switched only when its
     * View.isShown() result differs from the wanted state. isShown() is true only when the icon
     * and all of its ancestors are visible.
     */
    private void setHelpIconsVisible(boolean visible){
        final int visibility = (visible ? View.VISIBLE : View.GONE);
        try {
            if (taskPartnerHelp.isShown() != visible){
                this.taskPartnerHelp.setVisibility(visibility);
                this.sensorTypeHelp.setVisibility(visibility);
                this.velocityHelp.setVisibility(visibility);
                this.sampleDurationHelp.setVisibility(visibility);
                this.waveCountHelp.setVisibility(visibility);
                this.attachToPipeHelp.setVisibility(visibility);
                this .outOfBracketsHelp.setVisibility(visibility);
                this.managerAutoSampleHelp.setVisibility(visibility);
                this.autoConfirmHelp.setVisibility(visibility);
                this.offlineModeHelp.setVisibility(visibility);
                this.customSampleTimeHelp.setVisibility(visibility);
            }
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }



    /**
     * Builds fresh adapters for the three spinners and selects the diameter of the current
     * velocity. Returns 0 on success, 40 when the state, activity or any spinner is missing, and
     * EC_ExceptionOccur after logging a throw. getWindowCount passes the code through to its
     * caller.
     */
    private int configureAdapters() {
        int result;

        try{
            AppState state = AppGlobals.getInstance().getState();
            if(state != null){
                MainActivity activity = AppGlobals.getInstance().getActivity();
                if(activity != null && pipeTypeSpinner != null && pipeDiameterSpinner != null && velocitySpinner != null) {
                    // The pipe-type adapter is marked dirty while the presenter reports
                    // correlation mode.
                    boolean dirty = presenter.isCorrelationMode();

                    Velocity velocity = state.getVelocity();
                    double diameter;

                    // Only a PipeDiameterVelocity carries a diameter. Any other velocity, or null
                    // (instanceof is false for null), falls back to a preselected diameter of
                    // 6.00.
                    if(velocity instanceof PipeDiameterVelocity){
                        PipeDiameterVelocity diameterVelocity = (PipeDiameterVelocity)velocity;
                        diameter = diameterVelocity.getDiameter();

                    }
                    else{
                        diameter = 6.00;
                    }
                    pipeTypeAdapter = new PipeTypeAdapter(activity);
                    pipeTypeAdapter.setDirty(dirty);
                    pipeTypeSpinner.setAdapter(pipeTypeAdapter);


                    pipeDiameterAdapter = new ValueSpinnerAdapter(activity);
                    pipeDiameterSpinner.setAdapter(pipeDiameterAdapter);

                    // The diameter adapter must be attached to the spinner before its index is
                    // looked up and selected, so the spinner can show that row.
                    int diameterIndex = pipeDiameterAdapter.indexOfValue(diameter);
                    pipeDiameterSpinner.setSelection(diameterIndex);

                    // The velocity list starts empty. setSampleItems later replaces its items, or
                    // creates the adapter if this never ran.
                    velocityAdapter = new VelocityAdapter(activity, new ArrayList<CustomVelocity>(), false);
                    velocitySpinner.setAdapter(velocityAdapter);

                    result = 0;
                }
                else{
                    // state, activity or spinners not ready yet
                    result = 40;
                }
            }
            else{
                result = 40;
            }
        }
        catch (Throwable ex){
            AppGlobals.logError(ex);
            result = Constants.EC_ExceptionOccur;
        }

        return(result);
    }


    /**
     * Installed on a spinner by attachListeners, and on the velocity spinner by setSampleItems.
     * The first selection event a spinner then delivers, such as the one Android fires after
     * layout, only swaps in this class as the listener and is not forwarded to the presenter. Only
     * later selections reach onItemSelected.
     */
    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
                switch (parent.getId()){
                    case R.id.spinnerSettingsPipeType:
                        pipeTypeSpinner.setOnItemSelectedListener(SettingsDrawerView.this);
                        break;

                    case R.id.spinnerSettingsPipeDiameter:
                        pipeDiameterSpinner.setOnItemSelectedListener(SettingsDrawerView.this);
                        break;

                    case R.id.spinnerSettingsVelocity:
                        velocitySpinner.setOnItemSelectedListener(SettingsDrawerView.this);
                        break;
                    }
            }
            catch (Throwable ex){
                AppGlobals.logError(ex);
            }
        }



        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    /**
     * Flipped by the main help button in onClick. The icons follow it on the next count() through
     * setHelpIconsVisible.
     */
    private boolean helpMode = false;

    /**
     * Maps a help icon's id to a title and description string pair and asks the activity, used as
     * MainController, to show them.
     */
    private View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                int titleId = 0;
                int descriptionId = 0;
                MainController controller = AppGlobals.getInstance().getActivity();

                switch (view.getId()) {
                    case R.id.settingHelpTaskPartnerRow:
                        // The task row has two texts. Correlation mode describes both the task and
                        // the partner, and every other mode describes the task alone.
                        if(AppGlobals.getInstance().getState().getTestMode() == TestMode.CORRELATION){
                            titleId = R.string.title_help_task_and_partner;
                            descriptionId = R.string.help_description_task_and_partner;
                        }
                        else{
                            titleId = R.string.title_help_task;
                            descriptionId = R.string.help_description_task;
                        }
                        break;

                    case R.id.settingHelpSensorType:
                        titleId = R.string.title_help_sensor_type;
                        descriptionId = R.string.help_description_sensor_type;
                        break;

                    case R.id.settingHelpVelocity:
                        titleId = R.string.title_help_velocity;
                        descriptionId = R.string.help_description_velocity;
                        break;

                    case R.id.settingHelpSampleDuration:
                        titleId = R.string.title_help_sample_duration;
                        descriptionId = R.string.help_description_sample_duration;
                        break;

                    case R.id.settingHelpCorrelationWaveCount:
                        titleId = R.string.title_help_correlation_wave_count;
                        descriptionId = R.string.help_description_correlation_wave_count;
                        break;

                    case R.id.settingHelpAttachToPipe:
                        titleId = R.string.title_help_attach_to_pipe;
                        descriptionId = R.string.help_description_attach_to_pipe;
                        break;

                    case R.id.settingHelpOutOfBrackets:
                        titleId = R.string.title_help_out_of_brackets;
                        descriptionId = R.string.help_description_out_of_brackets;
                        break;

                    case R.id.settingHelpManagerAutoSample:
                        titleId = R.string.title_help_manager;
                        descriptionId = R.string.help_description_manager;
                        break;

                    case R.id.settingHelpAutoConfirm:
                        titleId = R.string.title_help_auto_confirm;
                        descriptionId = R.string.help_description_auto_confirm;
                        break;

                    case R.id.settingHelpOfflineMode:
                        titleId = R.string.title_help_offline;
                        descriptionId = R.string.help_description_offline;
                        break;
                }

                // An id with no case leaves titleId at 0, so no description is shown.
                if (titleId > 0) {
                    controller.showDescription(titleId, descriptionId);
                }
            }
            catch(Throwable ex){
                AppGlobals.logError(ex);
            }
        }
    };

    /**
     * Asks for confirmation before logging out. Only the positive button calls AppState.logout().
     * The negative button has no listener, so the dialog just closes.
     */
    private void showLogoutDialog(){
        try{
            MainActivity activity = AppGlobals.getInstance().getActivity();
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.logout)
                    .setMessage(R.string.message_logout)
                    .setPositiveButton(R.string.selection_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                AppGlobals.getInstance().getState().logout();
                            }
                            catch(Throwable ex){
                                AppGlobals.logError(ex);
                            }
                        }
                    })
                    .setNegativeButton(R.string.selection_no, null)
                    .create();
            dialog.show();
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }


    /**
     * Writes the count into the wave-count stepper. Returns 0, or EC_ExceptionOccur after logging.
     */
    @Override
    public int setSampleCount(int count) {
        int result;
        try{
            this.sendWavNumberControl.setValue(count);
            result = 0;
        }
        catch(Throwable ex){
            result = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return result;
    }

    /**
     * Writes the duration into the sample-time stepper. Same return codes as setSampleCount.
     */
    @Override
    public int setSampleDuration(int duration) {
        int result;
        try{
            this.sampleTimeControl.setValue(duration);
            result = 0;
        }
        catch(Throwable ex){
            result = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return result;
    }


    /**
     * Fills the widget fields and then binds the pipe and help widgets. Some rows are searched
     * under settingsRootView and others under embeddedView, so both views must be in the inflated
     * layout. Returns 0 even when a bind step failed, because those failures are logged inside the
     * bind methods.
     */
    public int initViews(View embeddedView){
        int result;
        try{
            View settingsRootView = embeddedView.findViewById(R.id.settingsRootView);
            offlineModeImage = (ImageView)embeddedView.findViewById(R.id.imageViewSettingOfflineMode);
            advancedButtonImage = (ImageView)embeddedView.findViewById(R.id.buttonSettingsAdvanced);
            vibrationButtonImage = (ImageView)embeddedView.findViewById(R.id.buttonSettingsShowVibrationButton);

            notificationText = (TextView)embeddedView.findViewById(R.id.textViewSettingsNotification);
            sensorTypeGroup = (RadioGroup)settingsRootView.findViewById(R.id.radioGroupSensorType);
            partnerNameLayout = (LinearLayout)settingsRootView.findViewById(R.id.linearLayoutPartnerNameLine);
            sampleDurationLayout = (LinearLayout)embeddedView.findViewById(R.id.linearLayoutSampleDuration);
            sendWavNumberLayout = (LinearLayout)embeddedView.findViewById(R.id.linearLayoutSendWavNumber);
            sensorTypeLayout = (LinearLayout)settingsRootView.findViewById(R.id.linearLayoutSensorType);
            autoAttachCorrelationLayout = (LinearLayout)settingsRootView.findViewById(R.id.layoutAutoAttachCorrelation);
            manageCorrelationLayout = (LinearLayout)settingsRootView.findViewById(R.id.layoutManageCorrelation);
            autoConfirmSurveyLayout = (LinearLayout)settingsRootView.findViewById(R.id.linearLayoutAutoConfirmSurvey);
            tasksSettingButton = (Button)settingsRootView.findViewById(R.id.buttonTasksSetting);
            partnerNameButton = (Button)settingsRootView.findViewById(R.id.buttonSettingPartnerName);
            autoAttachCheck = (CheckBox)settingsRootView.findViewById(R.id.checkBoxAutoAttach);
            autoFixOutOfBracketsCheck = (CheckBox)settingsRootView.findViewById(R.id.checkBoxAutoFixOutOfBrackets);
            managerCheck = (CheckBox)settingsRootView.findViewById(R.id.checkBoxManager);
            autoSampleCheck = (CheckBox)settingsRootView.findViewById(R.id.checkBoxAutoSample);
            autoConfirmSurveyCheck = (CheckBox)settingsRootView.findViewById(R.id.checkBoxAutoConfirmSurvey);
            useCustomSampleTimeCheck = (CheckBox)settingsRootView.findViewById(R.id.checkBoxUseCustomSampleTime);
            sampleTimeControl = (ControlView)embeddedView.findViewById(R.id.controlViewSampleTime);
            sendWavNumberControl = (ControlView)embeddedView.findViewById(R.id.controlViewSendWavNumber);
            customSampleTimeControl = (ControlView)embeddedView.findViewById(R.id.controlViewCustomSampleTime);

            bindPipeViews(embeddedView);
            bindHelpViews(embeddedView);
            result = 0;
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
            result = Constants.EC_ExceptionOccur;
        }

        return(result);
    }


    /**
     * Resolves the string resource through the activity and shows it with setLayerStateByName. A
     * bad id is logged here and nothing is shown.
     */
    @Override
    public void setLayerState(int messageId, boolean autoHide, boolean isError) {
        try {
            setLayerStateByName(this.activity.getString(messageId), autoHide, isError);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }


    /**
     * Selects the pipe type and diameter on the spinners without informing the presenter. Both
     * spinners' listeners are saved, cleared, and then restored after the selection.
     */
    @Override
    public void setPipeSelection(PipeType pipeType, double diameter) {
        try {

            int index = pipeTypeAdapter.indexOfPipeType(pipeType);
            int selectedDiameterIndex = pipeDiameterAdapter.indexOfValue(diameter);

            AdapterView.OnItemSelectedListener listener1, listener2;

            listener1 = pipeTypeSpinner.getOnItemSelectedListener();
            listener2 = pipeDiameterSpinner.getOnItemSelectedListener();

            pipeTypeSpinner.setOnItemSelectedListener(null);
            pipeDiameterSpinner.setOnItemSelectedListener(null);
            pipeTypeSpinner.setSelection(index);

            // A missed lookup (-1) leaves the current diameter row selected.
            if(selectedDiameterIndex >= 0){
                pipeDiameterSpinner.setSelection(selectedDiameterIndex);
            }

            pipeTypeSpinner.setOnItemSelectedListener(listener1);
            pipeDiameterSpinner.setOnItemSelectedListener(listener2);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }

    /**
     * Converts the library SensorType to the app's enum and checks its radio button. The group
     * listener is detached during the check, so presenter.setSensorType is not called back.
     */
    @Override
    public void setSampleInfo(SensorType type) {
        try{
            com.pelvevex.globals.enums.SensorType sensorType;

            sensorType = com.pelvevex.globals.enums.SensorType.fromSensorType(type);

            this.sensorTypeGroup.setOnCheckedChangeListener(null);
            this.sensorTypeGroup.check(sensorType.getButtonId());
            this.sensorTypeGroup.setOnCheckedChangeListener(this);
        }
        catch (Throwable ex){
            AppGlobals.logError(ex);
        }
    }

    @Override
    public void setSelectedItem(Velocity velocity) {
        try {
            AppState state = AppGlobals.getInstance().getState();
            DistanceUnit unit = state.getDistanceUnit();

            boolean pipeEnabled = false;
            boolean customVelocityEnabled = false;
            boolean multiEnabled = true;

            String labelText;

            if (state.isAutoVelocity()) {
                pipeEnabled = false;
                customVelocityEnabled = false;
                multiEnabled = true;
                labelText = "Auto";
            }
            else if (velocity instanceof CustomVelocity) {
                CustomVelocity customVelocity = (CustomVelocity) velocity;
                // A custom velocity missing from the list gives a negative index, so the spinner
                // keeps its row but the label and radio still change.
                int index = velocityAdapter.indexOfVelocity(customVelocity);

                if (index >= 0) {
                    AdapterView.OnItemSelectedListener listener = velocitySpinner.getOnItemSelectedListener();
                    velocitySpinner.setOnItemSelectedListener(null);
                    velocitySpinner.setSelection(index);
                    velocitySpinner.setOnItemSelectedListener(listener);
                }

                // The velocity, stored in meters, is converted to the user's distance unit and
                // printed with two decimals in the default locale. For example, a converted
                // 1234.567 prints as "1234.57", or as "1234,57" in a locale that uses a decimal
                // comma.
                labelText = String.format(Locale.getDefault(), "%.2f", unit.convertFromMeters(velocity.getValue()));
                pipeEnabled = false;
                customVelocityEnabled = true;
                multiEnabled = false;

            } else {
                // Every velocity that is not auto and not custom is treated as pipe-and-diameter.
                // A null velocity passes the cast, and the getPipeType call on it throws; the
                // catch logs it and the radios stay as they were.
                PipeDiameterVelocity pipeDiameterVelocity = (PipeDiameterVelocity) velocity;
                setPipeSelection(pipeDiameterVelocity.getPipeType(), pipeDiameterVelocity.getDiameter());

                labelText = String.format(Locale.getDefault(), "%.2f", unit.convertFromMeters(velocity.getValue()));
                pipeEnabled = true;
                customVelocityEnabled = false;
                multiEnabled = false;
            }

            // All three radio listeners are detached so that checking radios here does not run
            // onCheckedChanged and push the same velocity back to the presenter.
            this.customVelocityRadio.setOnCheckedChangeListener(null);
            this.pipeAndDiameterRadio.setOnCheckedChangeListener(null);
            this.multiVelocityRadio.setOnCheckedChangeListener(null);


            // Each radio is paired with the control it governs: custom enables the velocity
            // spinner, pipe enables the pipe and diameter spinners, and multi enables the
            // multi-materials text.
            customVelocityRadio.setChecked(customVelocityEnabled);
            setFilterEnabled(customVelocityEnabled);
            pipeAndDiameterRadio.setChecked(pipeEnabled);
            setAdaptiveEnabled(pipeEnabled);
            multiVelocityRadio.setChecked(multiEnabled);
            setTaskVisible(multiEnabled);

            this.customVelocityRadio.setOnCheckedChangeListener(this);
            this.pipeAndDiameterRadio.setOnCheckedChangeListener(this);
            this.multiVelocityRadio.setOnCheckedChangeListener(this);

            velocityText.setText(labelText);
        }
        catch (Throwable ex){
            AppGlobals.logError(ex);
        }
    }

    /**
     * Sets the unit caption and makes the velocity list show values in the new distance unit.
     */
    @Override
    public void setMeasureMode(DistanceUnit unit) {
        try{
            velocityUnitsText.setText(unit.velocityTitleRes);
            velocityAdapter.setUnit(unit);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }


    /**
     * Routes stepper changes to the presenter by stepper id. A nonzero presenter code is logged
     * with its number. When a throw occurs, nRc stays 0, so only the exception is logged.
     */
    @Override
    public void onValueChanged(ControlView view, int value) {
        int nRc = 0;

        try {
            switch (view.getId()){
                case R.id.controlViewSampleTime:
                    nRc = presenter.setLowPassFrequency((int) value);
                    break;

                case R.id.controlViewSendWavNumber:
                    nRc = presenter.getParameterValue(value);
                    break;

                case R.id.controlViewCustomSampleTime:
                    nRc = presenter.selectSample((int)value);
                    break;

            }
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }

        if(nRc != 0){
            AppGlobals.log("CSettingsDrawerView onValueChange fail nRc = " + nRc);
        }
    }

    @Override
    public void setTaskName(String taskName) {
        try {
            tasksSettingButton.setText(taskName);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }

    @Override
    public void setLayerStateByName(String layerName, boolean autoHide, boolean bError) {
        final Animation in = AnimationUtils.makeInAnimation(this.activity, true);
        final Animation out = AnimationUtils.makeOutAnimation(this.activity, false);

        notificationText.setPadding(
                this.activity.getResources().getDimensionPixelSize(R.dimen.notification_padding),
                this.activity.getResources().getDimensionPixelSize(R.dimen.notification_padding),
                this.activity.getResources().getDimensionPixelSize(R.dimen.notification_bottom_padding),
                this.activity.getResources().getDimensionPixelSize(R.dimen.notification_bottom_padding)
        );

        try{
            // The banner becomes visible when the slide-in starts, not when it ends, so it is on
            // screen during the whole animation.
            in.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    notificationText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    notificationText.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // While a message is already up, the slide-in is skipped and only the text changes.
            if(!notificationShown) {
                notificationText.startAnimation(in);
                notificationShown = true;
            }
            notificationText.setText(layerName);

            // The tap handler calls refresh, which slides the banner out and cancels the pending
            // hide.
            if(autoHide){
                notificationText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refresh();
                    }
                });
                // Expiry and delay use the same 4000 ms. If an earlier post fires first,
                // hideNotificationTask compares it against this newer expiry and reposts itself.
                notificationExpiry = System.currentTimeMillis() + 4000;
                notificationText.postDelayed(hideNotificationTask,  4000);
            }
            else{
                // A message without auto-hide cancels any pending hide, so a timer from an earlier
                // message cannot take it down.
                notificationText.removeCallbacks(hideNotificationTask);
                notificationText.setOnClickListener(null);
            }
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }

    @Override
    public void setSampleItems(List<CustomVelocity> sampleList) {
        try {
            MainActivity activity = AppGlobals.getInstance().getActivity();
            velocitySpinner.setOnItemSelectedListener(null);

            if (velocityAdapter == null) {
                velocityAdapter = new VelocityAdapter(activity, sampleList, false);
                velocitySpinner.setAdapter(velocityAdapter);
            } else {
                velocityAdapter.setItems(sampleList);
                velocityAdapter.notifyDataSetChanged();
            }

            if (sampleList != null && !sampleList.isEmpty()) {
                velocitySpinner.setOnItemSelectedListener(spinnerListener);
            }
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }

    @Override
    public void setAutoMode(boolean bAutoMode) {
        int nResource;
        if(bAutoMode){
            nResource = R.drawable.dbl_sel_blue_button;

        }
        else{
            nResource = R.drawable.dbl_sel_button_orange;
        }
        try{
            this.tasksSettingButton.setBackgroundResource(nResource);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }


    @Override
    public int setSampleRate(int lowPassFrequency) {
        int result;

        try {
            this.customSampleTimeControl.setValue(lowPassFrequency);
            result = 0;
        }
        catch(Throwable ex){
            result = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return(result);
    }

    @Override
    public Object getSelection() {
        return(this.presenter);
    }




    @Override
    public void setPartnerName(String partnerName) {
        try {
            this.partnerNameButton.setText(partnerName);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }


    @Override
    public void setShowHints(boolean bShowHints) {
        int nResource;
        if(bShowHints){
            nResource = R.drawable.dbl_sel_blue_button;
        }
        else{
            nResource = R.drawable.dbl_sel_button_orange;
        }
        try{
            this.partnerNameButton.setBackgroundResource(nResource);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }

    @Override
    public void refresh() {
        if (notificationShown) {
            notificationShown = false;
            if (this.activity != null) {
                final Animation out = AnimationUtils.makeOutAnimation(this.activity, false);

                out.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        notificationText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                notificationText.startAnimation(out);
                notificationText.setOnClickListener(null);
                notificationText.removeCallbacks(hideNotificationTask);
            }
        }
    }

    @Override
    public void setCorrelationEnabled(boolean bEnable) {
        try{
            this.autoSampleCheck.setEnabled(bEnable);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }




    @Override
    public void setAutoCapture(boolean bAutoCapture) {
        int nRes;
        if(bAutoCapture){
            nRes = R.drawable.dbl_sel_advanced_settings_button;
        }
        else{
            nRes = R.drawable.dbl_sel_advanced_settings_button_block;
        }
        try{
            this.advancedButtonImage.setImageResource(nRes);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }

    @Override
    public boolean isShown() {
        return(true);
    }


    @Override
    public void setSampleLocked(boolean bLocked) {
        try {
            setFilterEnabled(bLocked);
            setAdaptiveEnabled(bLocked);
            setTaskVisible(bLocked);
            customVelocityRadio.setEnabled(bLocked);
            pipeAndDiameterRadio.setEnabled(bLocked);
            multiVelocityRadio.setEnabled(bLocked);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }

    @Override
    public boolean isChecked() {
        return (false);
    }

    /**
     * Attaches this object to every button, check box, stepper and the sensor group. The pipe type
     * and diameter spinners get spinnerListener, so their first selection event is absorbed. The
     * velocity spinner is left out here; setSampleItems gives it a listener once it has items.
     * Returns 0, or EC_ExceptionOccur after logging.
     */
    public int attachListeners(){
        int result;
        try{
            offlineModeImage.setOnClickListener(this);
            advancedButtonImage.setOnClickListener(this);
            vibrationButtonImage.setOnClickListener(this);
            sensorTypeGroup.setOnCheckedChangeListener(this);
            tasksSettingButton.setOnClickListener(this);
            partnerNameButton.setOnClickListener(this);
            autoAttachCheck.setOnCheckedChangeListener(this);
            autoFixOutOfBracketsCheck.setOnCheckedChangeListener(this);
            managerCheck.setOnCheckedChangeListener(this);
            autoSampleCheck.setOnCheckedChangeListener(this);
            autoConfirmSurveyCheck.setOnCheckedChangeListener(this);
            useCustomSampleTimeCheck.setOnCheckedChangeListener(this);
            sampleTimeControl.setOnControlViewValueChangeListener(this);
            sendWavNumberControl.setOnControlViewValueChangeListener(this);

            this.customSampleTimeControl.setOnControlViewValueChangeListener(this);

            this.pipeTypeSpinner.setOnItemSelectedListener(spinnerListener);
            this.pipeDiameterSpinner.setOnItemSelectedListener(spinnerListener);




            result = 0;
        }
        catch(Throwable ex){
            result = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return(result);
    }


    @Override
    public void setFilterEnabled(boolean bEnable) {
        try{
            this.velocitySpinner.setEnabled(bEnable);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }

    @Override
    public int getWindowCount() {
        int nRc;

        try {
           nRc = configureAdapters();
        }
        catch (Throwable ex){
            nRc = Constants.EC_ExceptionOccur;
            AppGlobals.logError(ex);
        }

        return(nRc);
    }

    @Override
    public void setAdaptiveEnabled(boolean bEnable) {
        try{
            pipeTypeSpinner.setEnabled(bEnable);
            pipeDiameterSpinner.setEnabled(bEnable);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }

    @Override
    public PipeType getPipeType() {
        PipeType type = PipeType.m_acPipeType[0];
        try{
            int nIndex = pipeTypeSpinner.getSelectedItemPosition();
            type = pipeTypeAdapter.getPipeType(nIndex);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }

        return(type);
    }

    @Override
    public void setSampleVisible(boolean bVisible) {
        try{
            autoConfirmSurveyCheck.setOnCheckedChangeListener(null);
            autoConfirmSurveyCheck.setChecked(bVisible);
            autoConfirmSurveyCheck.setOnCheckedChangeListener(this);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }

    @Override
    public void setTaskVisible(boolean bVisible) {
        try{
            multiMaterialsText.setEnabled(bVisible);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }

    @Override
    public double getDiameter2() {
        double dDiameter = 0;
        try{
            int nIndex = pipeDiameterSpinner.getSelectedItemPosition();
            dDiameter = pipeDiameterAdapter.getValue(nIndex);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }

        return(dDiameter);
    }

    @Override
    public void setRecordingEnabled(boolean bEnable) {
        try{
            autoAttachCheck.setEnabled(bEnable);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }

    @Override
    public Velocity getSelectedSample() {
        Velocity velocity = null;
        try {
            if(!multiVelocityRadio.isChecked()){
                if(customVelocityRadio.isChecked()){
                    int position = velocitySpinner.getSelectedItemPosition();

                    if(velocityAdapter != null && position >= 0){
                        velocity = velocityAdapter.getVelocity(position);
                    }
                }
                else {
                    int diameterPosition = pipeDiameterSpinner.getSelectedItemPosition();
                    int typePosition = pipeTypeSpinner.getSelectedItemPosition();
                    PipeType pipeType;

                    if (pipeDiameterAdapter != null && diameterPosition >= 0) {
                        double diameter = pipeDiameterAdapter.getValue(diameterPosition);
                        pipeType = pipeTypeAdapter.getPipeType(typePosition);
                        velocity = new PipeDiameterVelocity(pipeType, diameter);
                    }
                }
            }
        }
        catch (Throwable ex){
            AppGlobals.logError(ex);
        }

        return(velocity);

    }

    @Override
    public void setCameraEnabled(boolean bEnable) {
        try{
            this.autoFixOutOfBracketsCheck.setEnabled(bEnable);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }

    @Override
    public String getTaskName() {
        return(tasksSettingButton.getText().toString());
    }

    @Override
    public void setSaveEnabled(boolean bEnable) {
        try{
            sendWavNumberControl.setEnabled(bEnable);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }

    @Override
    public String getPartnerName() {
        return(partnerNameButton.getText().toString());
    }


    @Override
    public void setGraphEnabled(boolean bEnable) {
        try{
            customSampleTimeControl.setEnabled(bEnable);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }

    @Override
    public int getSelectedIndex() {
        return(sendWavNumberControl.getValue());
    }


    @Override
    public void setSampleListEnabled(boolean bEnable) {
        try{
            if(velocityCustomLayout.isShown() != bEnable) {
                int nVisibility = bEnable ? View.VISIBLE : View.GONE;
                velocityCustomLayout.setVisibility(nVisibility);
            }
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }

    @Override
    public void setBrowseEnabled(boolean bEnable) {
        try{
            int nVisibility;

            Activity activity = AppGlobals.getInstance().getActivity();
            if(activity != null){
                ProgressBar bar = (ProgressBar)activity.findViewById(R.id.progressBarSettingsCustomVelocities);
                if(bEnable){
                    nVisibility = View.VISIBLE;
                }
                else{
                    nVisibility = View.GONE;
                }

                if(bar.getVisibility() != nVisibility){
                    bar.setVisibility(nVisibility);
                }
            }
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }


    @Override
    public boolean isCorrelationActive() {
        return(this.autoAttachCheck.isChecked());
    }

    @Override
    public int count() {
        int nRc = 0;

        try{
            AppState state = AppGlobals.getInstance().getState();
            if(state != null){
                final DiameterUnit currentUnit;

                currentUnit = state.getDiameterUnit();

                TestMode testMode = state.getTestMode();
                applyState(testMode);
                refreshOfflineIcon();

                nRc = presenter.count();

                setHelpIconsVisible(helpMode);

                // lastDiameterUnit is recorded only once an adapter exists. Until then, every call
                // sees the unit as changed and tries again.
                if(currentUnit != this.lastDiameterUnit) {
                    if (this.pipeDiameterAdapter != null) {
                        this.lastDiameterUnit = currentUnit;
                        this.pipeDiameterAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        catch (Throwable ex){
            AppGlobals.logError(ex);
        }

        return(nRc);
    }

    @Override
    public void setPowerEnabled(boolean bEnable) {
        try{
            useCustomSampleTimeCheck.setChecked(bEnable);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }

    @Override
    public boolean isPowerOn() {
        return(autoFixOutOfBracketsCheck.isChecked());
    }




    /**
     * Radio cases run only for the radio being checked. The check boxes pass their new state
     * straight to the controller.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked){

        try{
            switch (compoundButton.getId()) {
                // Unchecking a radio also fires this method. Each radio case returns at once when
                // bChecked is false, so only the newly checked radio sends a velocity to the
                // presenter.
                case R.id.radioButtonSettingsPipeAndDiameter:
                    if (!bChecked) break;
                    PipeType type;
                    double dDiameter;
                    PipeDiameterVelocity velocity;

                    // The velocity is built from whatever the pipe type and diameter spinners show
                    // now, using the same fallbacks as getPipeType and getDiameter2.
                    type = getPipeType();
                    dDiameter = getDiameter2();
                    velocity = new PipeDiameterVelocity(type, dDiameter);

                    this.presenter.setTaskVisible(false);
                    this.presenter.setSelectedItem(velocity);
                    break;

                case R.id.radioButtonSettingsCustomVelocity:
                    if (!bChecked) break;
                    // With no custom velocities loaded, the radio unchecks itself with its
                    // listener detached, so the uncheck is not handled again.
                    if(velocityAdapter.getCount() <= 0){
                        this.customVelocityRadio.setOnCheckedChangeListener(null);
                        this.customVelocityRadio.setChecked(false);
                        this.customVelocityRadio.setOnCheckedChangeListener(this);
                        break;
                    }

                    if (velocityAdapter.getCount() > 0) {
                        int position = velocitySpinner.getSelectedItemPosition();
                        Velocity velocity2 = velocityAdapter.getVelocity(position);

                        presenter.setTaskVisible(false);
                        presenter.setSelectedItem(velocity2);
                    }
                    break;

                // Multi sends no velocity; it only asks the presenter to show the multi option.
                case R.id.radioButtonSettingsMultiVelocity:
                    if (!bChecked) break;
                    presenter.setTaskVisible(true);
                    break;

                // Each check box passes its new state straight to one presenter setter.
                case R.id.checkBoxUseCustomSampleTime:
                    this.presenter.setAdaptive(bChecked);
                    break;

                case R.id.checkBoxAutoAttach:
                    this.presenter.setRunning(bChecked);
                    break;

                case R.id.checkBoxAutoFixOutOfBrackets:
                    this.presenter.setRecording(bChecked);
                    break;

                case R.id.checkBoxManager:
                    this.presenter.setContinuous(bChecked);
                    break;

                case R.id.checkBoxAutoSample:
                    this.presenter.setAutoSample(bChecked);
                    break;

                case R.id.checkBoxAutoConfirmSurvey:
                    this.presenter.setSampleEnabled(bChecked);
                    break;
            }
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }

    }



    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int nButtonId) {
        try {
            com.pelvevex.globals.enums.SensorType sensorType =
                    com.pelvevex.globals.enums.SensorType.fromButtonId(nButtonId);
            this.presenter.setSensorType(sensorType);
        }
        catch (Throwable ex){
            AppGlobals.logError(ex);
        }
    }


    @Override
    public void onClick(View view) {
        try{
            switch (view.getId()){
                case R.id.buttonSettingPartnerName:
                    this.presenter.startMeasurement();
                    break;

                case R.id.settingsHelpButton:
                    helpMode = !helpMode;
                    break;

                case R.id.imageViewSettingOfflineMode:
                    presenter.refresh();
                    break;

                case R.id.buttonSettingsShowVibrationButton:
                    presenter.resetSamples();
                    break;

                case R.id.buttonSettingsAdvanced:
                    this.presenter.refreshConnection();
                    break;

                case R.id.buttonTasksSetting:
                    this.presenter.stopMeasurement();
                    break;

                case R.id.buttonSettingsLogout:
                    showLogoutDialog();
                    break;
            }
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }




    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try{
            switch(parent.getId()){
                case R.id.spinnerSettingsPipeType:
                    PipeType type = pipeTypeAdapter.getPipeType(position);
                    this.presenter.setPipeType(type);
                    break;

                case R.id.spinnerSettingsPipeDiameter:
                    double diameter = pipeDiameterAdapter.getValue(position);
                    this.presenter.setDiameter(diameter);
                    break;

                case R.id.spinnerSettingsVelocity:
                    Velocity velocity = velocityAdapter.getVelocity(position);
                    presenter.setSelectedItem(velocity);
                    break;

            }
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }



    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    @Override
    public void setSmoothing(boolean bEnable) {
        try{
            useCustomSampleTimeCheck.setEnabled(bEnable);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }

    @Override
    public boolean isSmoothing() {
        return(!managerCheck.isChecked());
    }

    @Override
    public void setAutoSaveEnabled(boolean bEnable) {
        int nRes;

        if(bEnable){
            nRes = R.drawable.dbl_sel_button_vibration_on;
        }
        else{
            nRes = R.drawable.dbl_sel_button_vibration_off;
        }

        try{
            if(vibrationIconRes != nRes){
                vibrationIconRes = nRes;
                this.vibrationButtonImage.setImageResource(nRes);
            }
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }


    @Override
    public boolean isAutoSave() {
        return(autoSampleCheck.isChecked());
    }

    @Override
    public void clearView() {
        try{
            this.tasksSettingButton.setText(R.string.message_no_task);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }

    @Override
    public void setCorrelationActive(boolean bActive) {
        try{
            autoAttachCheck.setOnCheckedChangeListener(null);
            autoAttachCheck.setChecked(bActive);
            autoAttachCheck.setOnCheckedChangeListener(this);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }



    @Override
    public void setRecordingVisible(boolean bVisible) {
        try{
            autoFixOutOfBracketsCheck.setOnCheckedChangeListener(null);
            autoFixOutOfBracketsCheck.setChecked(bVisible);
            autoFixOutOfBracketsCheck.setOnCheckedChangeListener(this);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }



    @Override
    public boolean isRecordingVisible() {
        boolean bVisible = false;
        try{
            bVisible = customVelocityRadio.isChecked();
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }

        return(bVisible);
    }

    @Override
    public void setTaskButtonEnabled(boolean bEnable) {
        try{
            managerCheck.setOnCheckedChangeListener(null);
            managerCheck.setChecked(!bEnable);
            managerCheck.setOnCheckedChangeListener(this);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }



    @Override
    public boolean isTaskEnabled() {
        boolean bResult = false;
        try{
            bResult = pipeAndDiameterRadio.isChecked();
        }
        catch(Throwable ex){AppGlobals.logError(ex);}

        return(bResult);
    }

    @Override
    public void setFilterVisible(boolean bVisible) {
        try{
            autoSampleCheck.setOnCheckedChangeListener(null);
            autoSampleCheck.setChecked(bVisible);
            autoSampleCheck.setOnCheckedChangeListener(this);
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }
    }



    @Override
    public boolean isFilterVisible() {
        boolean bResult = false;

        try {
            if ((pipeTypeSpinner != null && pipeTypeSpinner.getClicked()) ||
                    (pipeDiameterSpinner != null && pipeDiameterSpinner.getClicked()) ||
                    (velocitySpinner != null && velocitySpinner.getClicked())) {

                bResult = true;
            }
        }
        catch(Throwable ex){AppGlobals.logError(ex);}

        return(bResult);
    }

    @Override
    public int getListSize() {
        int nSize = 0;
        try{
            nSize = velocityAdapter.getCount();
        }
        catch(Throwable ex){
            AppGlobals.logError(ex);
        }

        return(nSize);
    }


}
