/*
 * A screen for editing one correlation sample's length and velocity calibration. onCreate reads
 * the Sample from the arguments and builds a LeakPresenter around it. onViewCreated looks up the
 * views, and onStart wires the listeners and adapters before calling presenter.refresh(). From
 * then on the presenter pushes state in through the LeakView setters and show/hide methods, and
 * each click, check or pick is forwarded to a presenter method. lengthMode and velocityMode are
 * written both by the presenter's setXMode calls and by the user's radio checks, and are read back
 * by getMode and getDiameterMode. Almost every method catches Throwable and passes it to
 * AppGlobals.logError, so a failure leaves the screen partly updated instead of crashing.
 */
package com.pelvevex.correlation2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import com.teltevo.f.session.Sample;
import com.teltevo.velocity.Velocity;
import com.teltevo.pipe.PipeType;
import com.pelvevex.R;
import com.pelvevex.calibration.mode.LengthCalibrationMode;
import com.pelvevex.calibration.mode.VelocityCalibrationMode;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.MainController;
import com.pelvevex.globals.enums.DiameterUnit;
import com.pelvevex.globals.enums.DistanceUnit;
import com.pelvevex.adapters.PipeTypeAdapter;
import com.pelvevex.adapters.ValueSpinnerAdapter;
import com.pelvevex.adapters.VelocityAdapter;
import com.views.AQSAutoCompleteInstant;

/**
 * The fragment is its own listener for clicks, focus, drop-down picks and radio checks, so
 * onClick, onFocusChange, onItemClick and onCheckedChanged each switch on the view id to tell the
 * sources apart.
 */
public class CorrelationSampleFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener, LeakView {
	
	/**
	 * The sample goes in the arguments bundle, so an instance that the system recreates gets it
	 * back in onCreate.
	 */
	public static CorrelationSampleFragment newInstance(Sample sample) {
		CorrelationSampleFragment f = new CorrelationSampleFragment();
		Bundle args = new Bundle();
		args.putSerializable("sample", sample);
		f.setArguments(args);
		return f;
	}
	
	// The correlation sample
	private Sample sample;
	
	/**
	 * These view fields stay null until onViewCreated runs, so a presenter call that arrives
	 * earlier throws inside its try block and is only logged.
	 */
	private ImageView backButton;
	private ImageView saveButton;
	private ImageView resetButton;
	private ImageView helpButton;
	private View recalcButton;
	private Button useAutoLocationButton;
	private View changeVelocityButton;
	private View changePipeButton;
	private Button autoVelocityButton;
	private EditText lengthEdit;
	private AQSAutoCompleteInstant velocityEdit;
	private Spinner pipeTypeSpinner;
	private Spinner pipeDiameterSpinner;
	private ProgressBar progressBar;
	private TextView distanceText;
	private TextView lengthUnitsText;
	private TextView velocityUnitsText;
	private ImageView manualLengthDescription;
	private ImageView attachedToPipeDescription;
	private ImageView manualVelocityDescription;
	private ImageView pipeDiamVelocityDescription;
	private ImageView autoVelocityDescription;
	
	private RadioButton manualLengthRadio;
	private RadioButton attachToPipeRadio;
	private RadioButton manualVelocityRadio;
	private RadioButton pipeDiamVelocityRadio;
	private RadioButton autoVelocityRadio;
	
	/**
	 * Built in onCreate with this fragment as its view, so the presenter's callbacks come back
	 * through the LeakView methods below.
	 */
	private LeakPresenter presenter;
	
	private PipeTypeAdapter pipeTypeAdapter;
	private ValueSpinnerAdapter pipeDiameterAdapter;
	private VelocityAdapter velocityAdapter;
	
	/**
	 * Both modes start at MANUAL until the presenter or the user sets another.
	 */
	private LengthCalibrationMode lengthMode = LengthCalibrationMode.MANUAL;
	private VelocityCalibrationMode velocityMode = VelocityCalibrationMode.MANUAL;
	
	/**
	 * The presenter is told only when an edit changes the text length (count != before). Typing
	 * "3" over a selected "5" gives before 1 and count 1, so it does not fire. setVelocity's
	 * setText also goes through here.
	 */
	private TextWatcher velocityWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				if (count != before) {
					presenter.hideVelocity();
				}
			} catch (Throwable t) {
				AppGlobals.logError(t);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * Same rule as velocityWatcher, but it calls presenter.hideLeak(). setLength and showError
	 * trigger it as well when they change the text length.
	 */
	private TextWatcher lengthWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				if (count != before) {
					presenter.hideLeak();
				}
			} catch (Throwable t) {
				AppGlobals.logError(t);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * Title and message are string resource ids. If AppGlobals has no controller attached, nothing
	 * is shown and no error is logged.
	 */
	private void showInfoDialog(int title, int msg) {
		MainController controller = null;
		try {
			controller = AppGlobals.getInstance().getActivity();
			if (controller != null) {
				controller.showDescription(title, msg);
			}
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}
	
	/**
	 * A plain field, so every new instance starts with the help icons hidden, whatever the layout
	 * shows.
	 */
	private boolean helpVisible = false;
	
	/**
	 * GONE rather than INVISIBLE, so hidden help icons take no layout space. All five icons always
	 * share one visibility.
	 */
	private void setHelpVisible(boolean visible) {
		int visibility = View.GONE;
		if (visible) {
			visibility = View.VISIBLE;
		}
		try {
			manualLengthDescription.setVisibility(visibility);
			attachedToPipeDescription.setVisibility(visibility);
			manualVelocityDescription.setVisibility(visibility);
			pipeDiamVelocityDescription.setVisibility(visibility);
			autoVelocityDescription.setVisibility(visibility);
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}
	
	/**
	 * onStart makes a new adapter each time it runs, so any earlier selection is lost until
	 * setPipeType looks the type up again in the new adapter.
	 */
	private void populatePipeTypes() {
		try {
			pipeTypeAdapter = new PipeTypeAdapter(getActivity());
			pipeTypeSpinner.setAdapter(pipeTypeAdapter);
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}
	
	/**
	 * As with pipe types, the adapter is replaced on every onStart, and setDiameter must find the
	 * index again in the new one.
	 */
	private void populatePipeDiameters() {
		try {
			pipeDiameterAdapter = new ValueSpinnerAdapter(getActivity());
			pipeDiameterSpinner.setAdapter(pipeDiameterAdapter);
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Needs the arguments set by newInstance. There is no try block here, so missing arguments
		// make creation fail.
		sample = (Sample) getArguments().getSerializable("sample");
		
		presenter = new LeakPresenter(this, sample);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_edit_correlation_sample, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// A failed cast stops the remaining lookups, so every field after it stays null and the
		// later calls that use it only log errors.
		try {
			backButton = (ImageView) view.findViewById(R.id.buttonEditCorrelationSampleBack);
			saveButton = (ImageView) view.findViewById(R.id.buttonEditCorrelationSampleSave);
			resetButton = (ImageView) view.findViewById(R.id.buttonEditCorrelationSampleReset);
			helpButton = (ImageView) view.findViewById(R.id.buttonEditCorrelationHelp);
			recalcButton = view.findViewById(R.id.buttonEditCorrelationSampleRecalc);
			useAutoLocationButton = (Button) view.findViewById(R.id.buttonEditCorrelationSampleUseAutoLocation);
			changeVelocityButton = view.findViewById(R.id.buttonEditCorrelationSampleChangeVelocity);
			changePipeButton = view.findViewById(R.id.buttonEditCorrelationSampleChangePipe);
			autoVelocityButton = (Button) view.findViewById(R.id.autoVelocityCalculationButton);
			lengthEdit = (EditText) view.findViewById(R.id.editTextEditCorrelationSampleLength);
			velocityEdit = (AQSAutoCompleteInstant) view.findViewById(R.id.autoCompleteEditCorrelationSampleVelocity);
			pipeTypeSpinner = (Spinner) view.findViewById(R.id.spinnerCalibratePipeType);
			pipeDiameterSpinner = (Spinner) view.findViewById(R.id.spinnerCalibratePipeDiameter);
			progressBar = (ProgressBar) view.findViewById(R.id.progressBarEditCorrelationSampleLoadPipes);
			distanceText = (TextView) view.findViewById(R.id.textViewEditCorrelationDistance);
			lengthUnitsText = (TextView) view.findViewById(R.id.textViewCalibrateLengthUnits);
			velocityUnitsText = (TextView) view.findViewById(R.id.textViewCalibrateVelocityUnits);
			manualLengthDescription = (ImageView) view.findViewById(R.id.calibrationManualLengthDescription);
			attachedToPipeDescription = (ImageView) view.findViewById(R.id.calibrationAttachedToPipeDescription);
			manualVelocityDescription = (ImageView) view.findViewById(R.id.calibrationManualVelocityDescription);
			pipeDiamVelocityDescription = (ImageView) view.findViewById(R.id.calibrationPipeDiamVelocityDescription);
			autoVelocityDescription = (ImageView) view.findViewById(R.id.calibrationAutoVelocityCalibrationDescription);
			manualLengthRadio = (RadioButton) view.findViewById(R.id.radioButtonCalibrateManualLength);
			attachToPipeRadio = (RadioButton) view.findViewById(R.id.radioButtonCalibrateAttachToPipe);
			manualVelocityRadio = (RadioButton) view.findViewById(R.id.radioButtonCalibrateManualVelocity);
			pipeDiamVelocityRadio = (RadioButton) view.findViewById(R.id.radioButtonCalibratePipeDiamVelocity);
			autoVelocityRadio = (RadioButton) view.findViewById(R.id.radioButtonCalibrateAutoVelocity);
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The adapters are built before presenter.refresh(), because setPipeType, setDiameter and
		// setUnit read them.
		try {
			backButton.setOnClickListener(this);
			saveButton.setOnClickListener(this);
			resetButton.setOnClickListener(this);
			helpButton.setOnClickListener(this);
			recalcButton.setOnClickListener(this);
			useAutoLocationButton.setOnClickListener(this);
			changeVelocityButton.setOnClickListener(this);
			changePipeButton.setOnClickListener(this);
			autoVelocityButton.setOnClickListener(this);
			manualLengthDescription.setOnClickListener(this);
			attachedToPipeDescription.setOnClickListener(this);
			manualVelocityDescription.setOnClickListener(this);
			pipeDiamVelocityDescription.setOnClickListener(this);
			autoVelocityDescription.setOnClickListener(this);
			manualLengthRadio.setOnCheckedChangeListener(this);
			attachToPipeRadio.setOnCheckedChangeListener(this);
			manualVelocityRadio.setOnCheckedChangeListener(this);
			pipeDiamVelocityRadio.setOnCheckedChangeListener(this);
			autoVelocityRadio.setOnCheckedChangeListener(this);
			velocityEdit.setOnItemClickListener(this);
			populatePipeTypes();
			populatePipeDiameters();
			// The suggestion list comes from presenter.getLeakList(). A threshold of 1 opens
			// suggestions after the first typed character.
			velocityAdapter = new VelocityAdapter(getActivity(), presenter.getLeakList(), true);
			velocityEdit.setThreshold(1);
			velocityEdit.setAdapter(velocityAdapter);
			velocityEdit.setOnFocusChangeListener(this);
			// onStart runs again each time the fragment returns to the foreground with the same
			// views. Removing the watchers first keeps one of each, instead of calling the
			// presenter twice per edit.
			velocityEdit.removeTextChangedListener(velocityWatcher);
			lengthEdit.removeTextChangedListener(lengthWatcher);
			velocityEdit.addTextChangedListener(velocityWatcher);
			lengthEdit.addTextChangedListener(lengthWatcher);
			presenter.refresh();
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public void setLength(double length) {
		try {
			// Locale.US forces a dot decimal separator, which Double.parseDouble in getLength can
			// read back. For example, 3.14159 is shown as "3.14".
			lengthEdit.setText(String.format(Locale.US, "%.2f", length));
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	/**
	 * Asks the user to name a new velocity. Save passes the trimmed name, the velocity and
	 * pipeDiam to presenter.setCustomVelocity, and "Ignore" only dismisses the dialog.
	 */
	@Override
	public void showLeakDistance(final double velocity, final boolean pipeDiam) {
		
		try {
			final Activity activity = getActivity();
			
			final EditText nameEdit = new EditText(activity);
			
			final Button positiveButton = new AlertDialog.Builder(activity)
					.setTitle("New Velocity")
					.setMessage(String.format("Name to velocity of %.2f", velocity))
					.setView(nameEdit)
					.setNegativeButton("Ignore", null)
					.setPositiveButton(R.string.save, new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialogInterface, int position) {
							String name = nameEdit.getText().toString().trim();
							presenter.setCustomVelocity(name, velocity, pipeDiam);
						}
					}).show().getButton(DialogInterface.BUTTON_POSITIVE);
			// getButton returns the button only after show(), which is why show() is chained
			// before it. Save starts disabled because the name field starts empty.
			positiveButton.setEnabled(false);
			nameEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				// Save is enabled only for a name with a non-blank character. For example, "  "
				// trims to empty and keeps it disabled.
				@Override
				public void afterTextChanged(Editable s) {
					try {
						if (s != null) {
							String value = s.toString().trim();
							positiveButton.setEnabled(!value.isEmpty());
						}
					} catch (Throwable t) {
						AppGlobals.logError(t);
					}
				}
			});
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public void setLayerState(int type, boolean visible, boolean selected) {
		// type is a string resource id, and its text becomes the layer name that
		// setLayerStateByName shows.
		String layerName = getString(type);
		setLayerStateByName(layerName, visible, selected);
	}

	@Override
	public void setPipeType(PipeType pipeType) {
		try {
			// The spinner index is looked up in the current pipeTypeAdapter, so this depends on
			// populatePipeTypes having run.
			int index = pipeTypeAdapter.indexOfPipeType(pipeType);
			pipeTypeSpinner.setSelection(index);
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public void setUnit(DistanceUnit unit) {
		try {
			// The unit supplies two separate resource ids, one for the length label and one for
			// the velocity label. The velocity suggestion adapter gets the same unit.
			lengthUnitsText.setText(unit.titleRes);
			velocityUnitsText.setText(unit.velocityTitleRes);
			velocityAdapter.setUnit(unit);
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public void setLengthMode(LengthCalibrationMode mode) {
		try {
			// The listeners are detached so these programmatic checks do not reach
			// onCheckedChanged. lengthMode is assigned directly at the end instead.
			manualLengthRadio.setOnCheckedChangeListener(null);
			attachToPipeRadio.setOnCheckedChangeListener(null);
			
			switch (mode) {
			// Only ATTACHED_TO_PIPE takes this branch. MANUAL and any other value fall to default
			// and check the manual radio.
			case ATTACHED_TO_PIPE:
				if (!attachToPipeRadio.isChecked()) {
					attachToPipeRadio.setChecked(true);
				}
				
				if (manualLengthRadio.isChecked()) {
					manualLengthRadio.setChecked(false);
				}
				break;
			default:
				if (!manualLengthRadio.isChecked()) {
					manualLengthRadio.setChecked(true);
				}
				
				if (attachToPipeRadio.isChecked()) {
					attachToPipeRadio.setChecked(false);
				}
				break;
			}
			
			manualLengthRadio.setOnCheckedChangeListener(this);
			attachToPipeRadio.setOnCheckedChangeListener(this);
			
			// Manual mode enables recalculation and typing a length. Attached mode enables only
			// the auto-location button. A mode that is neither disables all three.
			recalcButton.setEnabled(mode == LengthCalibrationMode.MANUAL);
			lengthEdit.setEnabled(mode == LengthCalibrationMode.MANUAL);
			useAutoLocationButton.setEnabled(mode == LengthCalibrationMode.ATTACHED_TO_PIPE);
			
			lengthMode = mode;
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public void setVelocityMode(VelocityCalibrationMode mode) {
		try {
			// Same pattern as setLengthMode, with three radios. After the switch exactly one of
			// them is checked, and only when its state actually differs is setChecked called.
			manualVelocityRadio.setOnCheckedChangeListener(null);
			pipeDiamVelocityRadio.setOnCheckedChangeListener(null);
			autoVelocityRadio.setOnCheckedChangeListener(null);
			
			switch (mode) {
			case AUTOMATIC:
				if (manualVelocityRadio.isChecked()) {
					manualVelocityRadio.setChecked(false);
				}
				
				if (pipeDiamVelocityRadio.isChecked()) {
					pipeDiamVelocityRadio.setChecked(false);
				}
				
				if (!autoVelocityRadio.isChecked()) {
					autoVelocityRadio.setChecked(true);
				}
				break;
			case PIPE_DIAMETER:
				if (manualVelocityRadio.isChecked()) {
					manualVelocityRadio.setChecked(false);
				}
				
				if (!pipeDiamVelocityRadio.isChecked()) {
					pipeDiamVelocityRadio.setChecked(true);
				}
				
				if (autoVelocityRadio.isChecked()) {
					autoVelocityRadio.setChecked(false);
				}
				break;
			default:
				if (!manualVelocityRadio.isChecked()) {
					manualVelocityRadio.setChecked(true);
				}
				
				if (pipeDiamVelocityRadio.isChecked()) {
					pipeDiamVelocityRadio.setChecked(false);
				}
				
				if (autoVelocityRadio.isChecked()) {
					autoVelocityRadio.setChecked(false);
				}
				break;
			}
			
			manualVelocityRadio.setOnCheckedChangeListener(this);
			pipeDiamVelocityRadio.setOnCheckedChangeListener(this);
			autoVelocityRadio.setOnCheckedChangeListener(this);
			
			// Each mode enables only its own controls. MANUAL enables the velocity field and its
			// button, PIPE_DIAMETER enables both spinners and the change-pipe button, and
			// AUTOMATIC enables the auto-calculation button.
			changeVelocityButton.setEnabled(mode == VelocityCalibrationMode.MANUAL);
			velocityEdit.setEnabled(mode == VelocityCalibrationMode.MANUAL);
			pipeTypeSpinner.setEnabled(mode == VelocityCalibrationMode.PIPE_DIAMETER);
			pipeDiameterSpinner.setEnabled(mode == VelocityCalibrationMode.PIPE_DIAMETER);
			changePipeButton.setEnabled(mode == VelocityCalibrationMode.PIPE_DIAMETER);
			autoVelocityButton.setEnabled(mode == VelocityCalibrationMode.AUTOMATIC);
			
			velocityMode = mode;
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public void setLayerStateByName(String layer, boolean visible,
			boolean selected) {
		try {
			// The visible and selected flags do not change what is shown. Only the layer name
			// appears, in a long toast.
			Toast.makeText(getActivity(), layer, Toast.LENGTH_LONG).show();
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		try {
			// This touches the same button as setLengthMode, so whichever of the two runs later
			// decides whether auto-location is enabled.
			useAutoLocationButton.setEnabled(enabled);
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public Object getSelection() {
		// Returns the presenter itself, not a view or list selection.
		return presenter;
	}

	@Override
	public void setVelocity(double velocity) {
		try {
			// Clearing the error first keeps an error set by hidePanel or hideWarning from staying
			// on the new value.
			velocityEdit.setError(null);
			velocityEdit.setText(String.format(Locale.US, "%.2f", velocity));
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public void setLeakVisible(boolean visible) {
		try {
			// Visibility is set on the progress bar only.
			progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public void refresh() {
	}

	@Override
	public void setDiameter(double diameter) {
		try {
			// The diameter is turned into a spinner index through the current pipeDiameterAdapter.
			int index = pipeDiameterAdapter.indexOfValue(diameter);
			pipeDiameterSpinner.setSelection(index);
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	/**
	 * Records which save image is currently shown, so setUnsetFlag swaps the image only when the
	 * flag actually changes.
	 */
	private boolean saveHighlighted = false;
	@Override
	public void setSaveEnabled(final boolean saveAndClose) {
		int positiveResId = saveAndClose ? R.string.save_and_close : R.string.resume;
		
		try {
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.save_before_close_title)
					.setMessage(R.string.save_before_close_message)
					.setNegativeButton(R.string.do_not_save, new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialogInterface, int position) {
							presenter.saveLeak(false);
						}
					}).setPositiveButton(positiveResId, new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialogInterface, int position) {
							try {
								if (saveAndClose) {
									presenter.updateDisplay(true);
								}
							} catch (Throwable t) {
								AppGlobals.logError(t);
							}
						}
					}).show();
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public void setDistance(double length) {
		try {
			// Shown with two decimal places in the device's default locale.
			distanceText.setText(String.format("%.2f", length));
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public void setDistanceVisible(boolean visible) {
		try {
			if (visible) {
				// Resource id 0 removes the background, so true clears the marker and false
				// outlines the field with unapply_changes_rectangle.
				lengthEdit.setBackgroundResource(0);
			} else {
				lengthEdit.setBackgroundResource(R.drawable.unapply_changes_rectangle);
			}
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public boolean isShown() {
		// isVisible is true only while the fragment is added, not hidden, and its view is attached
		// and visible.
		return isVisible();
	}

	@Override
	public void setVelocityEnabled(boolean enabled) {
		try {
			if (enabled) {
				velocityEdit.setBackgroundResource(0);
			} else {
				velocityEdit.setBackgroundResource(R.drawable.unapply_changes_rectangle);
			}
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	/**
	 * Before onCreate creates the presenter this answers true. Otherwise the answer comes from
	 * presenter.confirmLeak().
	 */
	@Override
	public boolean isChecked() {
		if (presenter != null) {
			return presenter.confirmLeak();
		} else {
			return true;
		}
	}

	/**
	 * An empty field falls back to the hint, and an empty hint gives 0. With text "" and hint
	 * "5.00" the result is 5.0. Unparsable text such as "abc", or a null hint, throws and is
	 * logged, and the method returns 0.
	 */
	@Override
	public double getLength() {
		double result = 0;
		try {
			String value = lengthEdit.getText().toString();
			if (value.isEmpty()) {
				value = lengthEdit.getHint().toString();
			}
			
			if (!value.isEmpty()) {
				result = Double.parseDouble(value);
			}
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
		
		return result;
	}

	@Override
	public void setUnsetFlag(boolean unset) {
		try {
			if (saveHighlighted != unset) {
				// unset true shows the blue save image and false shows the plain one.
				int backgroundResId = unset ? R.drawable.dbl_sel_save_blue_button : R.drawable.dbl_sel_save_button;
				saveButton.setImageResource(backgroundResId);
				
				saveHighlighted = unset;
			}
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	/**
	 * Parses the velocity field's text. It returns 0 for empty text, and for unparsable text after
	 * logging the exception.
	 */
	@Override
	public double getDistance() {
		double result = 0;
		try {
			String value = velocityEdit.getText().toString();
			
			if (!value.isEmpty()) {
				result = Double.parseDouble(value);
			}
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
		
		return result;
	}

	/**
	 * Returns null if the adapter lookup throws, for example when the adapter has not been built
	 * yet.
	 */
	@Override
	public PipeType getPipeType() {
		PipeType result = null;
		try {
			int position = pipeTypeSpinner.getSelectedItemPosition();
			result = pipeTypeAdapter.getPipeType(position);
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
		return result;
	}

	@Override
	public double getDiameter() {
		// Returns 0 when the lookup throws, the same way getDistance does.
		double result = 0;
		try {
			int position = pipeDiameterSpinner.getSelectedItemPosition();
			result = pipeDiameterAdapter.getValue(position);
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
		
		return result;
	}

	/**
	 * Clearing the text also fires lengthWatcher, and so presenter.hideLeak(), whenever the field
	 * was not already empty.
	 */
	@Override
	public void showError() {
		try {
			String message = getString(R.string.illegal_value);
			lengthEdit.setText("");
			lengthEdit.setError(message);
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public void showPipeDialog() {
		try {
			// Offers calibrate and no choices. Only calibrate has a handler, and it calls
			// presenter.recalcVelocity(). If no controller is attached, the resulting exception is
			// logged and no dialog appears.
			AppGlobals.getInstance().getActivity().showDescription(R.string.velocity_calicration_title, R.string.make_sure_befor_auto_velocity_calibration_message, R.string.calibrate, R.string.selection_no, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						presenter.recalcVelocity();
					} catch (Throwable t) {
						AppGlobals.logError(t);
					}
				}
			}, null);
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public void showLoading() {
		try {
			// Shows the manual length help text through showInfoDialog.
			showInfoDialog(R.string.manual_length_title, R.string.manual_length_description);
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public void showHighWarning() {
		try {
			// Shows the attached-to-pipe help text.
			showInfoDialog(R.string.attached_to_pipe_title, R.string.attached_to_pipe_description);
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public void showLowWarning() {
		try {
			// Shows the manual velocity help text.
			showInfoDialog(R.string.manual_velocity_title, R.string.manual_velocity_description);
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}
	
	/**
	 * Starts null, so the first count() call that finds an adapter always refreshes the diameter
	 * list.
	 */
	private DiameterUnit lastUnitSettings;
	@Override
	public int count() {
		try {
			DiameterUnit unit = AppGlobals.getInstance().getState().getDiameterUnit();
			if (presenter != null) {
				presenter.syncView();
			}
			
			// Refresh the diameter list when the unit setting changed
			if (unit != lastUnitSettings) {
				
				if (pipeDiameterAdapter != null) {
					// The stored unit moves forward only once an adapter exists, so a unit change
					// seen before onStart is still applied later.
					lastUnitSettings = unit;
					pipeDiameterAdapter.notifyDataSetChanged();
				}
			}
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
		
		return 0;
	}

	@Override
	public void refreshLabel() {
		try {
			// Shows the pipe-diameter velocity help text.
			showInfoDialog(R.string.pipe_diam_velocity_title, R.string.pipe_diam_velocity_description);
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public LengthCalibrationMode getMode() {
		return lengthMode;
	}

	@Override
	public VelocityCalibrationMode getDiameterMode() {
		return velocityMode;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		// The mode is taken from the id of the button that fired, whether it was checked or
		// unchecked, so within one change the last callback decides the mode.
		try {
			switch (compoundButton.getId()) {
			case R.id.radioButtonCalibrateManualLength:
			case R.id.radioButtonCalibrateAttachToPipe:
				lengthMode = LengthCalibrationMode.fromResourceId(compoundButton.getId());
				break;
			case R.id.radioButtonCalibrateManualVelocity:
			case R.id.radioButtonCalibratePipeDiamVelocity:
			case R.id.radioButtonCalibrateAutoVelocity:
				velocityMode = VelocityCalibrationMode.fromResourceId(compoundButton.getId());
				break;
			}
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public void onClick(View view) {
		// Every click, matched or not, ends by hiding the keyboard. Each help icon has its own
		// presenter call, separate from the help button's show/hide toggle.
		try {
			switch (view.getId()) {
			case R.id.buttonEditCorrelationSampleBack:
				// The back button's result is discarded; what happens next is up to
				// presenter.confirmLeak().
				isChecked();
				break;
			case R.id.buttonEditCorrelationHelp:
				helpVisible = !helpVisible;
				setHelpVisible(helpVisible);
				break;
			case R.id.buttonEditCorrelationSampleSave:
				presenter.updateDisplay(false);
				break;
			case R.id.buttonEditCorrelationSampleReset:
				presenter.restore();
				break;
			case R.id.buttonEditCorrelationSampleRecalc:
				presenter.applyLength();
				break;
			case R.id.calibrationManualLengthDescription:
				presenter.resetDisplay();
				break;
			case R.id.buttonEditCorrelationSampleUseAutoLocation:
				presenter.markLocation();
				break;
			case R.id.calibrationAttachedToPipeDescription:
				presenter.showWarningHigh();
				break;
			case R.id.buttonEditCorrelationSampleChangeVelocity:
				presenter.onSliderChanged();
				break;
			case R.id.calibrationManualVelocityDescription:
				presenter.showWarningLow();
				break;
			case R.id.buttonEditCorrelationSampleChangePipe:
				presenter.onVelocityChanged();
				break;
			case R.id.calibrationPipeDiamVelocityDescription:
				presenter.refreshLabels();
				break;
			case R.id.autoVelocityCalculationButton:
				presenter.onDialogOpen();
				break;
			case R.id.calibrationAutoVelocityCalibrationDescription:
				presenter.refreshDisplay();
				break;
			}
			
			AppGlobals.hideKeyboard(view);
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		try {
			switch (view.getId()) {
			case R.id.autoCompleteEditCorrelationSampleVelocity:
				// Opening the drop-down on focus shows the velocity list before any character is
				// typed, which the threshold of 1 would otherwise require.
				if (hasFocus) {
					velocityEdit.showDropDown();
				}
				break;
			}
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		try {
			// Only picks from a VelocityAdapter are handled. The position indexes velocityAdapter,
			// the adapter that onStart set on velocityEdit.
			if (adapterView.getAdapter() instanceof VelocityAdapter) {
				Velocity velocity = velocityAdapter.getVelocity(position);
				presenter.updateEqualsVelocity(velocity);
			}
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public void hideLoading() {
		try {
			// Shows the velocity calculation help text, not a loading state.
			showInfoDialog(R.string.velocity_calicration_title, R.string.velocity_calculation_description);
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
		
	}

	@Override
	public void hidePanel() {
		try {
			String unit = getString(R.string.velocity_meter_per_second);
			// Fills the too-high message with 2000 and the metres-per-second label. Requesting
			// focus brings the field forward so its error is shown.
			String message = getString(R.string.error_velocity_to_high, 2000, unit);
			velocityEdit.setError(message);
			velocityEdit.requestFocus();
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public void hideWarning() {
		try {
			String unit = getString(R.string.velocity_meter_per_second);
			// Same as hidePanel, with the too-low message filled with 200.
			String message = getString(R.string.error_velocity_to_low, 200, unit);
			velocityEdit.setError(message);
			velocityEdit.requestFocus();
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public void refreshValues() {
		try {
			// Only the length field loses focus; refreshViews does the same for the velocity
			// field.
			lengthEdit.clearFocus();
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}

	@Override
	public void refreshViews() {
		try {
			velocityEdit.clearFocus();
		} catch (Throwable t) {
			AppGlobals.logError(t);
		}
	}
}
