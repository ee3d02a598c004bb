/*
 * Shows the app's settings as a dialog with a general tab and an advanced tab, loads current
 * values from the shared AppState and writes each user change back to AppState or to the main
 * controller. The framework calls onCreateView to inflate a title-less layout on a transparent
 * window, then onViewCreated to look up every widget, then onStart to fill the widgets from state
 * and register this object as their listener. Each listener callback picks the setting to change
 * by the id of the view that fired. Every step is wrapped so that any Throwable is passed to
 * AppGlobals.logError instead of reaching the framework.
 */
package com.pelvevex.settings;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import com.teltevo.config.SampleEnums;
import com.teltevo.coordinate.CoordinateSystem;
import com.teltevo.f.session.Task;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.pelvevex.globals.MainController;
import com.pelvevex.globals.MainActivity;
import com.pelvevex.globals.enums.DiameterUnit;
import com.pelvevex.globals.enums.DistanceUnit;
import com.pelvevex.map.MapType;
import com.pelvevex.adapters.UnitAdapter;
import com.views.ControlView;
import com.rentatro.EmailSender;
import com.rentatro.location.LocationProvider;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SettingsDialog extends DialogFragment implements View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener, ControlView.ValueChangeListener{
    /**
     * Widget references are null until onViewCreated assigns them; onStart, setBluetoothRowVisible
     * and the tab handling rely on them being set, and a null reference ends in a logged
     * exception.
     */
    private TableRow bluetoothRow;
    private Button bluetoothButton;
    private Button sendLogsButton;
    private Button logoutButton;
    private Spinner measurementUnitsSpinner;
    private Spinner diameterUnitsSpinner;
    private Spinner locationServiceSpinner;
    private CheckBox equalizerCheckBox;
    private CheckBox shiftingCheckBox;
    private CheckBox volumeCheckBox;
    private CheckBox cleanHighFrequenciesCheckBox;
    private CheckBox searchAddressCheckBox;
    private RadioGroup mapImplementationGroup;
    private RadioGroup mapTypeGroup;
    private Spinner chinaLocationSpinner;
    private Switch sensorLedSwitch;
    private Switch autoAddressSwitch;
    private Switch newSurveyAlgoSwitch;
    private Switch stereoSwitch;
    private Button generalTabButton;
    private Button advancedTabButton;
    private LinearLayout generalSettingsLayout;
    private LinearLayout advancedSettingsLayout;
    private TextView applicationTypeText;
    private TextView customerNameText;
    private TextView userNameText;
    private View userDetailsRow;

    /**
     * The confirmation is built on the activity taken from AppGlobals, not on this fragment. This
     * fragment is dismissed right after show, so only the yes/no prompt stays on screen.
     * dismissAllowingStateLoss is used so the dismiss does not throw if the activity has already
     * saved its state.
     */
    private void confirmLogout(){
        final MainActivity activity = AppGlobals.getInstance().getActivity();
        AlertDialog confirmDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.logout)
                .setMessage(R.string.message_logout)
                .setPositiveButton(R.string.selection_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Logout runs only on the positive button; the negative button has no
                            // listener and simply closes the prompt.
                            AppGlobals.getInstance().getState().logout();
                        } catch (Throwable e){
                            AppGlobals.logError(e);
                        }

                    }
                })
                .setNegativeButton(R.string.selection_no, null)
                .create();
        confirmDialog.show();
        dismissAllowingStateLoss();
    }

    @Override
    public void onValueChanged(ControlView controlView, int value){
        AppState state = AppGlobals.getInstance().getState();
        try {
            // Only the sample-time control is mapped; a ControlView with any other id falls to
            // default and changes nothing.
            switch (controlView.getId()){
                case R.id.controlViewSampleTime:
                    state.setSampleTime(value);
                    break;
                default:
                    break;
            }
        } catch (Throwable e){
            AppGlobals.logError(e);
        }
    }

    public void setBluetoothRowVisible(boolean visible){
        // GONE, not INVISIBLE, so a hidden Bluetooth row takes no space in the table. If this is
        // called before onViewCreated, bluetoothRow is null and the resulting exception is only
        // logged.
        int visibility = visible ? View.VISIBLE : View.GONE;
        try {
            bluetoothRow.setVisibility(visibility);
        } catch (Throwable e){
            AppGlobals.logError(e);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppState state = AppGlobals.getInstance().getState();
        try {
            // One handler serves every check box and switch. The view id decides which AppState
            // setter receives the new checked value; ids not listed are ignored.
            switch (buttonView.getId()) {
                case R.id.checkBoxSettingAudioEnhanceVolume:
                    // Volume is toggled rather than set from isChecked, so it stays in step only
                    // while the state already matches the box. onStart keeps this true by checking
                    // the box before it attaches the listener, so the initial setChecked never
                    // triggers a toggle.
                    state.toggleAudioEnhanceVolume();
                    break;
                case R.id.checkBoxSettingAudioCleanHighFrequencies:
                    state.setAudioCleanHighFrequencies(isChecked);
                    break;
                case R.id.checkBoxSettingAudioEnhanceEqualizer:
                    state.setAudioEnhanceEqualizer(isChecked);
                    break;
                case R.id.checkBoxSettingAudioEnhanceShifting:
                    state.setAudioEnhanceShifting(isChecked);
                    break;
                case R.id.switchFixSensorLedOn:
                    state.setFixSensorLedOn(isChecked);
                    break;
                case R.id.switchAutoAddress:
                    state.setAutoAddress(isChecked);
                    break;
                case R.id.switchNewSurveyAlgo:
                    state.setNewSurveyAlgo(isChecked);
                    break;
                case R.id.switchPlayListenerStereo:
                    state.setPlayListenerStereo(isChecked);
                    break;
                case R.id.settingsSearchAddressServiceCheckBox:
                    state.setSearchAddressService(isChecked);
                    break;
            }
        } catch (Throwable e){
            AppGlobals.logError(e);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        AppState state = AppGlobals.getInstance().getState();
        try {
            switch (group.getId()) {
                case R.id.MapImplementationRGroup:
                    // The map implementation and the map type use two different MapType enums. The
                    // implementation is decoded from the checked button id into the enum in
                    // globals.enums and stored in AppState.
                    state.setMapImplementation(com.pelvevex.globals.enums.MapType.fromButtonId(checkedId));
                    break;
                case R.id.mapTypeRadioGroup:
                    // The map type is not stored in AppState; it goes to the controller, and is
                    // silently skipped when no activity is registered.
                    MainController controller = AppGlobals.getInstance().getActivity();
                    if (controller != null)
                        controller.setMapType(MapType.fromResourceId(checkedId));
                    break;
            }
        }catch (Throwable e){
            AppGlobals.logError(e);
        }
    }

    @Override
    public void onClick(View v) {
        final Context context = AppGlobals.getInstance().getActivity();
        try {
            // Tab buttons, the log, Bluetooth and logout buttons all share this handler and are
            // told apart by view id.
            switch (v.getId()) {
                case R.id.buttonTabGeneralSetting:
                    // The selected tab gets the clicked background, becomes unclickable so a
                    // repeat tap does nothing, and gets a bottom margin of -10 raw pixels, not dp.
                    // The other tab is reset to the normal background, stays clickable and gets
                    // zero margins.
                    generalTabButton.setBackgroundResource(R.drawable.dbl_button_clicked_template);
                    generalTabButton.setClickable(false);
                    if (generalTabButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) generalTabButton.getLayoutParams()).setMargins(0, 0, 0, -10);
                        // The margins are changed on the existing LayoutParams object, which does
                        // not schedule a layout by itself, so requestLayout is needed for the new
                        // margin to take effect.
                        generalTabButton.requestLayout();
                    }
                    generalSettingsLayout.setVisibility(View.VISIBLE);

                    advancedTabButton.setBackgroundResource(R.drawable.dbl_sel_blue_button);
                    advancedTabButton.setClickable(true);
                    if (advancedTabButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) advancedTabButton.getLayoutParams()).setMargins(0, 0, 0, 0);
                        advancedTabButton.requestLayout();
                    }
                    // INVISIBLE keeps the hidden panel's space in the layout, so switching tabs
                    // does not change the dialog's size.
                    advancedSettingsLayout.setVisibility(View.INVISIBLE);

                    break;
                case R.id.buttonTabAdvancedSetting:
                    generalTabButton.setBackgroundResource(R.drawable.dbl_sel_blue_button);
                    generalTabButton.setClickable(true);
                    if (generalTabButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) generalTabButton.getLayoutParams()).setMargins(0, 0, 0, 0);
                        generalTabButton.requestLayout();
                    }
                    generalSettingsLayout.setVisibility(View.INVISIBLE);

                    advancedTabButton.setBackgroundResource(R.drawable.dbl_button_clicked_template);
                    advancedTabButton.setClickable(false);
                    if (advancedTabButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) advancedTabButton.getLayoutParams()).setMargins(0, 0, 0, -10);
                        advancedTabButton.requestLayout();
                    }
                    advancedSettingsLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.buttonSettingsSendLogsFile:
                    // getExternalFilesDir returns null when external storage is not available; in
                    // that case the button does nothing. listFiles returns null on an I/O error,
                    // which is also skipped.
                    File logFilesFolder = context.getExternalFilesDir(null);
                    if (logFilesFolder != null){
                        File[] logFiles = logFilesFolder.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File pathname) {
                                // Only names ending in .txt are offered; LogFileAdapter then drops
                                // any directories that match. An empty result still shows the
                                // chooser, with no entries.
                                return pathname.getName().endsWith(".txt");
                            }
                        });

                        if (logFiles != null) {
                            final LogFileAdapter adapter = new LogFileAdapter(context, logFiles);
                            AlertDialog selectFile = new AlertDialog.Builder(context)
                                    .setTitle(R.string.send_log_file_dialog_title)
                                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            AppState state = AppGlobals.getInstance().getState();
                                            MainActivity activity = AppGlobals.getInstance().getActivity();
                                            if (activity != null){
                                                // which is the row position in the adapter, so it
                                                // indexes the adapter's filtered list, not the raw
                                                // listFiles array.
                                                File selectedFile = adapter.getFile(which);
                                                // For user name u1 and customer c1 the subject reads
                                                // "u1 from c1 send log file". A missing task shows
                                                // as "None" and a missing partner as the no_partner
                                                // string. The phone time is local time with
                                                // milliseconds, formatted for the default locale.
                                                String subject = state.getUserName() + " from " + state.getCustomerName() + " send log file";
                                                Task currentTask = state.getTask();
                                                String task = (currentTask != null ? currentTask.m_tTaskName : "None");
                                                String partner = state.getPartner() == null ?
                                                        getString(R.string.no_partner) : state.getPartner().m_tPartnerName;
                                                String message = "Partner: " + partner + "\n" +
                                                        "Task: " + task + "\n" +
                                                        "Phone Time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date()) +
                                                        "\n";
                                                // The email goes to a fixed address with the chosen
                                                // file attached; nothing happens when no activity is
                                                // registered.
                                                EmailSender.sendEmail(activity, "logs@mail.example", subject, message, selectedFile);
                                            }
                                        }
                                    })
                                    .show();
                        }
                    }
                    break;
                case R.id.buttonBluetoothInterface:
                    // The Bluetooth dialog is shown as a separate fragment, with no tag, on top of
                    // this one, which stays open.
                    BluetoothControlDialog btControlDialog = new BluetoothControlDialog();
                    btControlDialog.show(getFragmentManager(), null);
                    break;
                case R.id.buttonSettingsLogout:
                    confirmLogout();
                    break;
            }
        } catch (Throwable e){
            AppGlobals.logError(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View returnedView = null;
        try {
            // requestFeature has to run before the window gets its content, which is why it
            // happens here rather than after the view exists. The transparent background lets the
            // inflated layout's own drawable define the dialog's look.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            returnedView = inflater.inflate(R.layout.dialog_advanced_settings, container, false);
        } catch (Throwable e){
            AppGlobals.logError(e);
        }

        // If inflation fails, null is returned and no view is created. onViewCreated then does not
        // run, the widget fields stay null, and onStart's failures are only logged.
        return returnedView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AppState state = AppGlobals.getInstance().getState();
        try {
            // Spinner positions are mapped to enums by ordinal, so each spinner's entries must be
            // listed in the same order as its enum. Position 2 on the coordinate spinner becomes
            // CoordinateSystem.values()[2]; a position past the end throws, and the exception is
            // logged.
            switch (parent.getId()) {
                case R.id.fixChinaLocationSpinner:
                    state.setCoordinateSystem(CoordinateSystem.values()[position]);
                    break;
                case R.id.spinnerMeasurementsUnits:
                    state.setDistanceUnit(DistanceUnit.fromOrdinal(position));
                    break;
                case R.id.spinnerDiameterUnits:
                    state.setDiameterUnit(DiameterUnit.fromOrdinal(position));
                    break;
                case R.id.settingsLocationServiceSpinner:
                    state.setLocationProvider(LocationProvider.fromOrdinal(position));
                    break;
            }
        } catch (Throwable e){
            AppGlobals.logError(e);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        try {
            switch (v.getId()) {
                // Long-pressing the user-details row opens the development dialog through the
                // controller, if one is registered.
                case R.id.tableRowUserDetails:
                    MainController controller = AppGlobals.getInstance().getActivity();
                    if (controller != null)
                        controller.showDevelopmentDialog();
                    break;
            }
        } catch (Throwable e){
            AppGlobals.logError(e);
        }

        // Returning false leaves the long click unconsumed, so the view's normal long-click
        // handling still runs after this.
        return false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // If no activity is registered, controller is null and getMapType throws. Because every
        // value is read before any widget is touched, such a failure leaves all widgets untouched
        // and no listeners attached.
        AppState state = AppGlobals.getInstance().getState();
        MainController controller = AppGlobals.getInstance().getActivity();
        try {
            boolean equalizerOn = state.isAudioEnhanceEqualizer();
            boolean shiftingOn = state.isAudioEnhanceShifting();
            boolean volumeOn = state.isAudioEnhanceVolume();
            boolean cleanHiFreqOn = state.isAudioCleanHighFrequencies();
            boolean visibleBluetooth = state.isBluetoothShown();
            boolean sensorLedOn = state.isFixSensorLedOn();
            boolean automaticAddressOn = state.isAutoAddress();
            boolean newSurveyAlgoOn = state.isNewSurveyAlgo();
            boolean stereoOn = state.isPlayListenerStereo();
            CoordinateSystem chinaLocation = state.getCoordinateSystem();
            boolean searchAddressService = state.isSearchAddressService();
            DistanceUnit unit = state.getDistanceUnit();
            DiameterUnit diameterUnit = state.getDiameterUnit();
            MapType mapType = controller.getMapType();
            state.getSurveyAlgo();
            SampleEnums.ApplicationType applicationTypeEnum = state.getApplicationType();
            String customer = state.getCustomerName();
            String userName = state.getUserName();
            LocationProvider locationProvider = state.getLocationProvider();

            BluetoothStateAdapter btStateAdapter = new BluetoothStateAdapter(getActivity());
            final UnitAdapter unitAdapter = new UnitAdapter(getActivity());
            // Each spinner's selection is the stored enum's ordinal, the inverse of the mapping in
            // onItemSelected.
            locationServiceSpinner.setAdapter(btStateAdapter);
            locationServiceSpinner.setSelection(locationProvider.ordinal());
            equalizerCheckBox.setChecked(equalizerOn);
            shiftingCheckBox.setChecked(shiftingOn);
            volumeCheckBox.setChecked(volumeOn);
            cleanHighFrequenciesCheckBox.setChecked(cleanHiFreqOn);
            searchAddressCheckBox.setChecked(searchAddressService);
            // The radio groups are checked by the button id each enum carries, the inverse of
            // fromButtonId and fromResourceId in the radio-group handler.
            mapImplementationGroup.check(state.getMapImplementation().getButtonId());
            mapTypeGroup.check(mapType.getResourceId());
            chinaLocationSpinner.setAdapter(unitAdapter);
            chinaLocationSpinner.setSelection(chinaLocation.ordinal());
            sensorLedSwitch.setChecked(sensorLedOn);
            autoAddressSwitch.setChecked(automaticAddressOn);
            newSurveyAlgoSwitch.setChecked(newSurveyAlgoOn);
            stereoSwitch.setChecked(stereoOn);
            measurementUnitsSpinner.setSelection(unit.ordinal());
            diameterUnitsSpinner.setSelection(diameterUnit.ordinal());
            // Listeners are attached only after every value is shown. setChecked and check on a
            // widget with no listener fire no callback, so showing the saved values does not write
            // them back, and the volume toggle does not flip. onStart runs each time the dialog
            // starts, so values are re-read and listeners re-attached every time.
            equalizerCheckBox.setOnCheckedChangeListener(this);
            shiftingCheckBox.setOnCheckedChangeListener(this);
            volumeCheckBox.setOnCheckedChangeListener(this);
            cleanHighFrequenciesCheckBox.setOnCheckedChangeListener(this);
            searchAddressCheckBox.setOnCheckedChangeListener(this);
            mapImplementationGroup.setOnCheckedChangeListener(this);
            mapTypeGroup.setOnCheckedChangeListener(this);
            chinaLocationSpinner.setOnItemSelectedListener(this);
            sensorLedSwitch.setOnCheckedChangeListener(this);
            autoAddressSwitch.setOnCheckedChangeListener(this);
            newSurveyAlgoSwitch.setOnCheckedChangeListener(this);
            stereoSwitch.setOnCheckedChangeListener(this);
            locationServiceSpinner.setOnItemSelectedListener(this);
            sendLogsButton.setOnClickListener(this);
            logoutButton.setOnClickListener(this);
            generalTabButton.setOnClickListener(this);
            advancedTabButton.setOnClickListener(this);
            measurementUnitsSpinner.setOnItemSelectedListener(this);
            diameterUnitsSpinner.setOnItemSelectedListener(this);
            userDetailsRow.setOnLongClickListener(this);
            applicationTypeText.setText(applicationTypeEnum.m_tDisplayName);
            customerNameText.setText(customer);
            userNameText.setText(userName);
            bluetoothButton.setOnClickListener(this);
            // The Bluetooth row is shown or hidden last, from the state flag read above.
            setBluetoothRowVisible(visibleBluetooth);
        } catch (Throwable e){
            AppGlobals.logError(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every widget is found by id in the inflated layout; a missing id leaves the field null
        // and shows up later as a logged exception.
        measurementUnitsSpinner = (Spinner) view.findViewById(R.id.spinnerMeasurementsUnits);
        diameterUnitsSpinner = (Spinner) view.findViewById(R.id.spinnerDiameterUnits);
        locationServiceSpinner = (Spinner) view.findViewById(R.id.settingsLocationServiceSpinner);
        equalizerCheckBox = (CheckBox) view.findViewById(R.id.checkBoxSettingAudioEnhanceEqualizer);
        shiftingCheckBox = (CheckBox) view.findViewById(R.id.checkBoxSettingAudioEnhanceShifting);
        volumeCheckBox = (CheckBox) view.findViewById(R.id.checkBoxSettingAudioEnhanceVolume);
        cleanHighFrequenciesCheckBox = (CheckBox) view.findViewById(R.id.checkBoxSettingAudioCleanHighFrequencies);
        searchAddressCheckBox = (CheckBox) view.findViewById(R.id.settingsSearchAddressServiceCheckBox);
        mapImplementationGroup = (RadioGroup) view.findViewById(R.id.MapImplementationRGroup);
        mapTypeGroup = (RadioGroup) view.findViewById(R.id.mapTypeRadioGroup);
        chinaLocationSpinner = (Spinner) view.findViewById(R.id.fixChinaLocationSpinner);
        sensorLedSwitch = (Switch) view.findViewById(R.id.switchFixSensorLedOn);
        autoAddressSwitch = (Switch) view.findViewById(R.id.switchAutoAddress);
        newSurveyAlgoSwitch = (Switch) view.findViewById(R.id.switchNewSurveyAlgo);
        stereoSwitch = (Switch) view.findViewById(R.id.switchPlayListenerStereo);
        bluetoothRow = (TableRow) view.findViewById(R.id.tableRowBluetooth);
        bluetoothButton = (Button) view.findViewById(R.id.buttonBluetoothInterface);
        sendLogsButton = (Button) view.findViewById(R.id.buttonSettingsSendLogsFile);
        logoutButton = (Button) view.findViewById(R.id.buttonSettingsLogout);
        generalTabButton = (Button) view.findViewById(R.id.buttonTabGeneralSetting);
        advancedTabButton = (Button) view.findViewById(R.id.buttonTabAdvancedSetting);
        generalSettingsLayout = (LinearLayout) view.findViewById(R.id.linearLayoutSettingsGeneral);
        advancedSettingsLayout = (LinearLayout) view.findViewById(R.id.linearLayoutSettingsAdvanced);
        applicationTypeText = (TextView) view.findViewById(R.id.textViewSettingApplicationType);
        customerNameText = (TextView) view.findViewById(R.id.textViewSettingCustomerName);
        userNameText = (TextView) view.findViewById(R.id.textViewSettingUserName);
        userDetailsRow = view.findViewById(R.id.tableRowUserDetails);
        // The advanced panel starts hidden so the dialog opens on the general settings. The tab
        // buttons' look is changed only by the click handler.
        advancedSettingsLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Lists the candidate log files for the send-log chooser. Directories are dropped in the
     * constructor, so positions index only real files.
     */
    private class LogFileAdapter extends BaseAdapter{
        private Context context;
        private List<File> files;

        /**
         * The array must not be null; the caller checks this before building the adapter. The
         * files keep the order listFiles returned them in.
         */
        public LogFileAdapter(Context context, File[] files){
            this.context = context;
            this.files = new ArrayList<File>();
            for (File file : files)
                if (!file.isDirectory())
                    this.files.add(file);
        }

        public File getFile(int position){
            return files.get(position);
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return getFile(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the File's hashCode, which comes from its path, so two different
            // files can in principle share an id.
            return files.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as a TextView; padding is applied only when a new TextView
            // is created, since a recycled one already has it.
            TextView textView = convertView != null ? ((TextView) convertView) : null;
            if (textView == null){
                int padding = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_medium);
                textView = new TextView(context);
                textView.setPadding(padding, padding, padding, padding);
            }
            // The text size is reapplied on every call and read as raw pixels, matching
            // getDimensionPixelSize, so the dimension is not scaled a second time. Each row shows
            // the file name only, not its path.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.fields_text_size));
            textView.setText(files.get(position).getName());
            return textView;
        }
    }
}
