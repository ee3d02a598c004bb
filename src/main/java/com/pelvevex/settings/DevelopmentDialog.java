/*
 * Runs a developer settings dialog that reads and writes the shared AppState reached through
 * AppGlobals. The lifecycle sets the order: onViewCreated looks up every widget, empties the
 * volume and frequency inputs and attaches listeners, and then onStart fills the controls from
 * AppState and the app's server setting. After that, the IR camera, Bluetooth and internet-report
 * check boxes and the low-pass field write their values straight back to AppState. Checking the
 * filter-params box validates and parses four fields, puts the resulting FilterParams into the
 * current noise mode and reloads the filter parameters. Each handler catches Throwable and logs it
 * through AppGlobals.logError instead of letting it reach the framework.
 */
package com.pelvevex.settings;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltevo.config.Constants;
import com.teltevo.filter.FilterParams;
import com.teltevo.filter.NoiseMode;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;

import java.util.Scanner;

/**
 * One instance handles clicks, check-box changes, radio-group changes and adapter selections, and
 * tells its sources apart only by view id.
 */
public class DevelopmentDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    private CheckBox internetReportCheckBox;
    /**
     * Display-only labels that onStart fills from Constants.m_cAppSetting's server IP and port;
     * nothing in the dialog reads them back.
     */
    private TextView hostText;
    private TextView portText;
    /**
     * Volume-factor and frequency-shift inputs, emptied when the view is created and again after
     * any button click that does not throw.
     */
    private EditText volumeFactorInput;
    private EditText frequencyShiftInput;
    private Button saveButton;
    private Button clearButton;
    /**
     * This and the next three inputs feed the filter-params check box; all four must hold text
     * that Double.parseDouble accepts, or the box is unchecked again.
     */
    private EditText sampleWindowInput;
    private EditText cleanWindowInput;
    private EditText cleanThresholdInput;
    private EditText kasierInput;
    /**
     * Shows the state's low-pass frequency in onStart and writes each edit back through the
     * TextWatcher set up in bindListeners.
     */
    private EditText lowPassInput;
    private CheckBox filterParamsCheckBox;
    private CheckBox irCameraCheckBox;
    private CheckBox bluetoothCheckBox;

    /**
     * Empties only the volume and frequency inputs; the filter fields and the low-pass field keep
     * their text.
     */
    private void clearInputs() {
        try {
            this.volumeFactorInput.setText("");
            this.frequencyShiftInput.setText("");
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }

    /**
     * Needs onViewCreated to have looked up the widgets first: if a lookup returned null, the call
     * on it throws, is logged, and no listener after it in this method is attached.
     */
    private void bindListeners() {
        try {
            filterParamsCheckBox.setOnCheckedChangeListener(this);
            this.saveButton.setOnClickListener(this);
            this.clearButton.setOnClickListener(this);
            irCameraCheckBox.setOnCheckedChangeListener(this);
            this.internetReportCheckBox.setOnCheckedChangeListener(this);
            this.bluetoothCheckBox.setOnCheckedChangeListener(this);

            // Fires after every edit, so typing "12" stores 1 and then 12. It also fires when
            // onStart calls setText, which writes the value just read back to the state.
            this.lowPassInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    AppState state = AppGlobals.getInstance().getState();

                    String value = lowPassInput.getText().toString();

                    // -1 when the input is not a whole number
                    int frequency = -1;
                    if (value != null) {
                        // Trimming lets " 300 " give 300; hasNextInt checks only the first token,
                        // so "300 Hz" also gives 300, while "12.5", "abc" and an empty field give
                        // -1.
                        Scanner scanner = new Scanner(value.trim());
                        if (scanner.hasNextInt(10)) {
                            frequency = scanner.nextInt(10);
                        }
                    }
                    state.setLowPassFrequency(frequency);

                }

                @Override
                public void beforeTextChanged(CharSequence _param1CharSequence, int _param1Int1, int _param1Int2, int _param1Int3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
            });
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }
    
    @Override
    public void onCheckedChanged(CompoundButton button, boolean flag) {
        // Dispatches on the id of the changed box; the IR camera, Bluetooth and internet-report
        // boxes copy the new checked value into AppState, and any other id does nothing.
        AppState state = AppGlobals.getInstance().getState();
        try {
            switch (button.getId()) {
                default:
                    break;
                case R.id.checkBoxShowIrCamera:
                    state.setShowIrCamera(flag);
                    break;
                case R.id.checkBoxShowBT:
                    state.setShowBluetooth(flag);
                    break;
                case R.id.checkBoxInternetReport:
                    state.setInternetReport(flag);
                    break;
                case R.id.cheakBoxDevSetFilterParams:
                    // Only the change to checked does any work; unchecking leaves the noise mode's
                    // parameters as they are.
                    if(flag){
                        String sampleWindow = this.sampleWindowInput.getText().toString();
                        String cleanWindow = this.cleanWindowInput.getText().toString();
                        String maxThreshold = this.cleanThresholdInput.getText().toString();
                        String kasier = this.kasierInput.getText().toString();
                        // The text is not trimmed here, but Double.parseDouble trims it, so a
                        // field of only spaces passes this check and then fails below with "fields
                        // must be numbers".
                        if(sampleWindow.isEmpty() || cleanWindow.isEmpty() || maxThreshold.isEmpty() || kasier.isEmpty()){
                            // Uncheck without triggering this listener again
                            filterParamsCheckBox.setOnCheckedChangeListener(null);
                            filterParamsCheckBox.setChecked(false);
                            filterParamsCheckBox.setOnCheckedChangeListener(this);
                            Toast.makeText(getActivity(),"you have empty fields", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A non-numeric field makes parseDouble throw NumberFormatException. The
                        // box is then unchecked and a message is shown.
                        double windowSapmleDouble, cleanWidthDouble, maxThresholdDouble, kasierDouble;
                        try {
                            // Double.parseDouble accepts text such as "512", "0.75" or "1e3", but
                            // "1,5" throws and takes the catch branch, so no FilterParams is built
                            // from partial input.
                            windowSapmleDouble = Double.parseDouble(sampleWindow);
                            cleanWidthDouble = Double.parseDouble(cleanWindow);
                            maxThresholdDouble = Double.parseDouble(maxThreshold);
                            kasierDouble = Double.parseDouble(kasier);
                        } catch (NumberFormatException e) {
                            filterParamsCheckBox.setOnCheckedChangeListener(null);
                            filterParamsCheckBox.setChecked(false);
                            filterParamsCheckBox.setOnCheckedChangeListener(this);
                            Toast.makeText(getActivity(),"fields must be numbers", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The parameters replace the current noise mode's own ones and go to the
                        // audio engine.
                        FilterParams params = new FilterParams(
                                windowSapmleDouble,
                                cleanWidthDouble,
                                maxThresholdDouble,
                                kasierDouble);
                        NoiseMode mode = state.getNoiseMode();
                        // The same new FilterParams instance goes into every entry whose variant
                        // is 0, and entries with other variants are kept; if no entry has variant
                        // 0, nothing is replaced but loadFilterParams still runs.
                        for (int i = 0; i < mode.params.length; i++) {
                            if (mode.params[i].variant == 0) {
                                mode.params[i] = params;
                            }
                        }
                        state.loadFilterParams();
                    }
                    break;
            }

        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        try {
            group.getId();
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }

    @Override
    public void onClick(View view) {
        AppGlobals.getInstance().getState();
        try {
            // Whichever button is pressed, the switch ends in clearInputs. If Double.parseDouble
            // rejects a field, it throws out of the switch before clearInputs, so the text stays
            // and the exception is only logged.
            switch (view.getId()) {
                default:
                    break;
                case R.id.buttonDevVolFreqSave: {
                    String vol = this.volumeFactorInput.getText().toString();
                    String frequency = this.frequencyShiftInput.getText().toString();

                    // Each input is parsed only when it is non-empty, so a blank field is skipped
                    // and causes no exception.
                    if ((!vol.isEmpty())) {
                        double volume = Double.parseDouble(vol);

                        if (volume < 0.0) {
                        }
                    }
                    if (!frequency.isEmpty()) {
                        double frequencyShift = Double.parseDouble(frequency);
                        if (frequencyShift < 0.0D) {
                        }
                    }
                    break;
                }
                case R.id.buttonDevVolFreqClear: {
                    break;
                }
            }
            clearInputs();
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        // Passing false means the view is not attached to the container; the framework adds the
        // returned view itself.
        return layoutinflater.inflate(R.layout.dialog_development, viewgroup, false);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onStart() {
        super.onStart();
        AppState state = AppGlobals.getInstance().getState();

        try {
            state.loadFilterParams();

            String host = Constants.m_cAppSetting.m_tServerIP;
            int port = Constants.m_cAppSetting.m_nServerPort;
            boolean report = state.isInternetReportEnabled();
            boolean irCamera = state.isIrCameraShown();
            boolean bt = state.isBluetoothShown();

            hostText.setText(host);
            portText.setText(String.valueOf(port));
            lowPassInput.setText(String.valueOf(state.getLowPassFrequency()));
            // Builds a display label for each NoiseAlgorithm from its string resource; the array
            // length comes from NoiseMode's value count.
            String choice_list[] = new String[NoiseMode.values().length];
            for (int i = 0; i < NoiseAlgorithm.values().length; i++) {
				choice_list[i] = getString(NoiseAlgorithm.values()[i].labelResId);
			}            
            irCameraCheckBox.setChecked(irCamera);
            internetReportCheckBox.setChecked(report);
            // Outside advanced mode the Bluetooth box is hidden and is not synced from the state,
            // so it keeps whatever checked value it had.
            if(state.isAdvancedMode()){
                bluetoothCheckBox.setVisibility(View.VISIBLE);
                bluetoothCheckBox.setChecked(bt);
            }else{
                bluetoothCheckBox.setVisibility(View.GONE);
            }
        } catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {

        super.onViewCreated(view, bundle);

        hostText = (TextView) view.findViewById(R.id.textViewDevHost);
        portText = (TextView) view.findViewById(R.id.textViewDevPort);
        filterParamsCheckBox = (CheckBox) view.findViewById(R.id.cheakBoxDevSetFilterParams);
        volumeFactorInput = (EditText) view.findViewById(R.id.editTextDevVolumeFactor);
        frequencyShiftInput = (EditText) view.findViewById(R.id.editTextDevFrequencyShift);
        sampleWindowInput = (EditText)  view.findViewById(R.id.editTextDevSampleWindowWidth);
        cleanWindowInput = (EditText)  view.findViewById(R.id.editTextDevCleanWindowWidth);
        cleanThresholdInput = (EditText)  view.findViewById(R.id.editTextDevCleanMaxThreshold);
        kasierInput = (EditText)  view.findViewById(R.id.editTextDevKasier);
        lowPassInput = (EditText) view.findViewById(R.id.editTextDevLowPassFrq);

        saveButton = (Button) view.findViewById(R.id.buttonDevVolFreqSave);
        clearButton = (Button) view.findViewById(R.id.buttonDevVolFreqClear);
        internetReportCheckBox = (CheckBox) view.findViewById(R.id.checkBoxInternetReport);
        irCameraCheckBox = (CheckBox) view.findViewById(R.id.checkBoxShowIrCamera);
        bluetoothCheckBox = (CheckBox) view.findViewById(R.id.checkBoxShowBT);
        clearInputs();
        bindListeners();
    }

    /**
     * Pairs each NoiseMode with the string resource used as its label; onStart reads only
     * labelResId.
     */
    private enum NoiseAlgorithm {
        No(NoiseMode.No, R.string.noise_algo_no),
        Simple(NoiseMode.Simple, R.string.noise_algo_Simple),
        Adaptive(NoiseMode.Adaptive, R.string.noise_algo_Adaptive);
        public NoiseMode algorithm;
        public int labelResId;
        
        NoiseAlgorithm(NoiseMode algorithm, int labelResId) {
            this.algorithm = algorithm;
            this.labelResId = labelResId;
        }
    }
}
