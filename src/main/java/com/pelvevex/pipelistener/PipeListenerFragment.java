/*
 * Shows the listening screen for a SurveySensor controller, which onCreate builds with this
 * fragment as its view. Once the layout is inflated, the fragment binds buttons, an earphone
 * checkbox, two equalizer views and a sliding message, and forwards user actions to the
 * controller. The PipeListenerView methods let a caller push levels, peaks and the current value,
 * and toggle warnings and the save-to-map button. Each count() call builds the slider row from
 * preset filters on first use, converts slider positions to gains and sends them only when they
 * change. A shared deadline and a runnable that reposts itself hide temporary notifications.
 */
package com.pelvevex.pipelistener;

import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltevo.ValueHolder;
import com.teltevo.config.Constants;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.views.Equalizer.EqualizerView;
import com.views.Equalizer.VerticalSeekBar;

import java.lang.reflect.Field;
import java.util.Arrays;

public class PipeListenerFragment extends Fragment implements OnClickListener, OnTouchListener, OnCheckedChangeListener, PipeListenerView {
    
    private static PipeListenerFragment        instance = null;
    private static final Object                lock     = new Object();
    private SurveySensor                       controller;
    private View                               saveButton;
    private View                               clearButton;
    private View                               saveToMapButton;
    private CheckBox                           earphoneStatus;
    private TextView                           currentValueView;
    private TextView                           highVolumeMessage;
    private TextView                           listenerMessage;
    /**
     * True while the message is slid in; setLayerStateByName sets it so a later notification only
     * replaces the text without replaying the slide-in, and refresh clears it.
     */
    private boolean                            notificationShown;
    /**
     * Wall-clock time in milliseconds after which a temporary notification may be hidden; each
     * temporary notification moves it to now plus 4000.
     */
    private long                               notificationDeadline;
    private EqualizerView                      upperEqualizer;
    private EqualizerView                      bottomEqualizer;
    private LinearLayout                       equalizerLayout;
    /**
     * Gains last passed to controller.setFilters; null until the first send, so the first count()
     * that finds sliders always sends.
     */
    private double[]                           lastFilterValues  = null;
    /**
     * Hides the message only once the deadline has passed; if a later temporary notification moved
     * the deadline forward, it reposts itself for the remaining time. Example: messages at 0 and
     * 3000 ms set the deadline to 7000, so the run at 4000 reposts for 3000 ms and hides at 7000.
     */
    private Runnable                           hideNotificationRunnable = new Runnable() {
                                                                            
                                                                            @Override
                                                                            public void run() {
                                                                                if (System.currentTimeMillis() > notificationDeadline) {
                                                                                    refresh();
                                                                                } else {
                                                                                    listenerMessage.postDelayed(this, notificationDeadline - System.currentTimeMillis());
                                                                                }
                                                                            }
                                                                        };
    
    private long                               timestamp         = 0;

    /**
     * CONSTRUCTOR
     */
    public PipeListenerFragment() {}
    
    /**
     * Scales by the horizontal physical dpi over the 160 dpi baseline rather than by the logical
     * density; with xdpi 320, 50 dp gives round(50 * 2) = 100 px. Needs an attached activity.
     */
    private int dpToPx(double dp)
    {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int px = (int) Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
        return px;
    }
    
    /**
     * Looks up every view the fragment uses and sets the bottom equalizer to display mode with
     * values shown. Any exception, such as a failed cast, is logged and returned as
     * Constants.EC_ExceptionOccur, which makes onViewCreated skip bindListeners; 0 means success.
     */
    private int bindViews(View v) {
        int result = 0;
        
        try {
            saveButton = v.findViewById(R.id.buttonPipascopeSave);
            clearButton = v.findViewById(R.id.buttonPipascopeClear);
            saveToMapButton = v.findViewById(R.id.buttonPipascopeSaveToMap);
            earphoneStatus = (CheckBox) v.findViewById(R.id.imageViewEarphoneStatus);
            currentValueView = (TextView) v.findViewById(R.id.textViewCurrentValue);
            highVolumeMessage = (TextView) v.findViewById(R.id.textViewHighVolumeMessage);
            listenerMessage = (TextView) v.findViewById(R.id.textViewListenerNotificationMessage);
            upperEqualizer = (EqualizerView) v.findViewById(R.id.equalizerViewUpperView);
            bottomEqualizer = (EqualizerView) v.findViewById(R.id.equalizerViewBottomView);
            equalizerLayout = (LinearLayout) v.findViewById(R.id.relativeLayoutMain);
            
            bottomEqualizer.setDisplayMode(true);
            bottomEqualizer.setShowValue(true);
        } catch (Throwable t) {
            result = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        
        return result;
    }
    
    /**
     * Writes one gain per slider in child order, clamping each gain to 0..10 first so progress
     * stays within 0..2000. The layout must already hold at least filters.length SeekBar children;
     * applyEqualizerValues checks for an exact match before calling.
     */
    private void setSliderValues(final double[] filters) {
        for (int idx = 0; idx < filters.length; idx++) {
            SeekBar slider = (SeekBar)equalizerLayout.getChildAt(idx);
            double filterValue = Math.min(Math.max(filters[idx], 0), 10);
            // For gains up to 1 this yields progress 1000 * gain; for example, 0.5 gives 500, 0
            // gives 0 and 1 gives 1000, which is the midpoint of the 0..2000 range. Above 1 it is
            // the inverse of count(): 10 gives 2000.
            int sliderValue = (int)Math.round((((filterValue > 1) ? (10 * Math.log10(filterValue)) : -10 * (1 - filterValue)) + 10) * 100);
            slider.setProgress(sliderValue);
        }
    }
    
    /**
     * Routes the three buttons to onClick, the checkbox to onCheckedChanged and touches on the
     * upper equalizer to onTouch; relies on bindViews having filled every field.
     */
    private int bindListeners() {
        int result = 0;
        
        try {
            saveButton.setOnClickListener(this);
            clearButton.setOnClickListener(this);
            saveToMapButton.setOnClickListener(this);
            earphoneStatus.setOnCheckedChangeListener(this);
            upperEqualizer.setOnTouchListener(this);
        } catch (Throwable t) {
            result = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        
        return result;
    }
    
    /**
     * Builds one vertical slider per preset filter from the controller, each with range 0..2000,
     * where 1000 means a gain of 1. Nothing changes when the controller has no presets. Starting
     * positions come from the saved equalizer values in the global state when their count matches
     * the slider count, otherwise from the presets.
     */
    private void initEqualizers() {
        if (controller != null) {
            final ValueHolder<double[]> holder = new ValueHolder<double[]>();
            controller.getPresetFilters(holder);
            if (holder.value == null) {
                return;
            }
            
            // Clearing first keeps the child count equal to the preset count, which
            // applyEqualizerValues and count() rely on.
            equalizerLayout.removeAllViews();
            final double[] savedValues = AppGlobals.getInstance().getState().getEqualizerValues();
            
            for (int idx = 0; idx < holder.value.length; idx++) {
                VerticalSeekBar equalizerSlider = new VerticalSeekBar(getActivity());
                equalizerSlider.setThumb(getResources().getDrawable(R.drawable.seek_bar_aqs_button));
                int eqHeight = getResources().getDimensionPixelSize(R.dimen.listener_equalizer_height);
                LayoutParams layoutParams = new LinearLayout.LayoutParams(5, eqHeight, 1.0f / 6);
                layoutParams.setMargins(0, dpToPx(50), 0, 0);
                equalizerSlider.setLayoutParams(layoutParams);
                equalizerSlider.setMax(2000);
                equalizerLayout.addView(equalizerSlider);
            }
            
            // The apply step is posted to the last slider's queue, so it runs later on the UI
            // thread, after the loop has added every slider. A nonzero result from
            // applyEqualizerValues means the counts differ, and the sliders fall back to the
            // presets.
            View v = equalizerLayout.getChildAt(equalizerLayout.getChildCount() - 1);
            v.post(new Runnable() {
                
                @Override
                public void run() {
                    if (savedValues == null || applyEqualizerValues(savedValues) != 0) {
                        setSliderValues(holder.value);
                    }
                }
            });
        }
    }
    
    /* (non-Javadoc)
     * @see com.pelvevex.pipelistener.PipeListenerView#setSaveEnabled(boolean)
     */
    @Override
    public int setSaveEnabled(final boolean enabled) {
        // Only the save-to-map button is toggled, and only when its state differs; the result is
        // always 0.
        if (saveToMapButton.isEnabled() != enabled) {
            saveToMapButton.setEnabled(enabled);
        }
        
        return 0;
    }
    
    /* 
     * (non-Javadoc)
     * @see com.pelvevex.pipelistener.PipeListenerView#setBottomValues(double[])
     */
    @Override
    public int setBottomValues(final double[] values) {
        // Exceptions from the bottom equalizer are logged and reported as
        // Constants.EC_ExceptionOccur instead of propagating.
        int result = 0;
        
        try {
            bottomEqualizer.setValues(values);
        } catch (Throwable t) {
            result = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        
        return result;
    }
    
    /* 
     * (non-Javadoc)
     * @see com.pelvevex.pipelistener.PipeListenerView#updateDisplay(double[], double[], double, boolean)
     */
    @Override
    public int updateDisplay(final double[] values, final double[] peaks, final double currentValue, final boolean recording) {
        // Peaks are drawn on the upper equalizer only while recording, and plain levels otherwise.
        // The numeric readout changes only while recording, so it keeps its last value after
        // recording stops.
        int result = 0;
        
        try {
            // update equalizer
            if (upperEqualizer != null) {
                if (recording) {
                    upperEqualizer.setValuesWithPeaks(values, peaks);
                } else {
                    upperEqualizer.setValues(values);
                }
            }
            
            // set value
            if (currentValueView != null && recording) {
                // The text change is queued on the view's UI thread; %.0f rounds to a whole
                // number, so 12.6 shows as 13.
                currentValueView.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        currentValueView.setText(String.format("%.0f", currentValue));
                    }
                });
            }
        } catch (Throwable t) {
            result = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        
        return result;
    }
    
    /*
     * (non-Javadoc)
     * @see com.pelvevex.globals.DialogCallbacks#setLayerState(int, boolean, boolean)
     */
    @Override
    public void setLayerState(final int resId, final boolean activate, final boolean temporary) {
        // Resolves the string resource and shows it as the notification text.
        setLayerStateByName(getString(resId), activate, temporary);
    }
    
    /*
     * (non-Javadoc)
     * @see com.pelvevex.globals.DialogCallbacks#setLayerStateByName(java.lang.String, boolean, boolean)
     */
    @Override
    public void setLayerStateByName(final String name, final boolean activate, final boolean temporary) {
        // Slides the message in on the first call and replaces its text on every call. A temporary
        // message hides itself after 4000 ms or when tapped. A permanent one cancels any pending
        // auto-hide and tap handling, so it stays until refresh() runs. Errors are logged, not
        // rethrown.
        Animation animIn = AnimationUtils.makeInAnimation(getActivity(), true);
        Animation animOut = AnimationUtils.makeOutAnimation(getActivity(), false);
        
        try {
            listenerMessage.setPadding(getResources().getDimensionPixelSize(R.dimen.notification_padding), getResources().getDimensionPixelSize(R.dimen.notification_padding),
                    getResources().getDimensionPixelSize(R.dimen.notification_bottom_padding), getResources().getDimensionPixelSize(R.dimen.notification_bottom_padding));
            
            // start animation
            animIn.setAnimationListener(new AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    listenerMessage.setVisibility(View.VISIBLE);
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    // NOP
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    // NOP
                }
            });
            
            // end animation
            animOut.setAnimationListener(new AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    // NOP
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    // NOP
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    listenerMessage.setVisibility(View.GONE);
                }
            });
            
            if (!notificationShown) {
                listenerMessage.startAnimation(animIn);
                notificationShown = true;
            }
            
            listenerMessage.setText(name);
            
            if (temporary) {
                listenerMessage.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        refresh();
                    }
                });
                // Deadline and delay use the same 4000 ms; an earlier queued run of the shared
                // runnable sees the later deadline and reposts itself instead of hiding early.
                notificationDeadline = System.currentTimeMillis() + 4000;
                listenerMessage.postDelayed(hideNotificationRunnable, 4000);
            } else {
                // removeCallbacks drops every queued run of the shared runnable, so an earlier
                // temporary message can no longer hide this one.
                listenerMessage.removeCallbacks(hideNotificationRunnable);
                listenerMessage.setOnClickListener(null);
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.pelvevex.pipelistener.PipeListenerView#setEqualizerVisible(boolean)
     */
    @Override
    public int setEqualizerVisible(boolean visible) {
        // Does nothing before views are bound; GONE also takes the slider row out of the layout.
        if (equalizerLayout != null) {
            if (visible) {
                equalizerLayout.setVisibility(View.VISIBLE);
            } else {
                equalizerLayout.setVisibility(View.GONE);
            }
        }
        
        return 0;
    }
    
    /*
     * (non-Javadoc)
     * @see com.pelvevex.pipelistener.PipeListenerView#applyEqualizerValues(double[])
     */
    @Override
    public int applyEqualizerValues(double[] equalizerSettings) {
        // Returns 40 without touching the sliders when the row is missing or its child count
        // differs from the array length, and 0 after applying; initEqualizers treats any nonzero
        // result as a reason to use the presets.
        int ret = 40;
        
        if (equalizerLayout != null && equalizerLayout.getChildCount() == equalizerSettings.length) {
            setSliderValues(equalizerSettings);
            ret = 0;
        }
        
        return ret;
    }
    
    /*
     * (non-Javadoc)
     * @see com.pelvevex.globals.DialogCallbacks#getSelection()
     */
    @Override
    public Object getSelection() {
        // The selection handed to dialog callbacks is the SurveySensor controller.
        return getController();
    }
    
    /*
     * (non-Javadoc)
     * @see com.pelvevex.pipelistener.PipeListenerView#setEarphoneChecked(boolean)
     */
    @Override
    public int setEarphoneChecked(boolean checked) {
        int result = 0;
        
        try {
            // The listener is detached during the programmatic change, so onCheckedChanged does
            // not call controller.setRecording for a state set from code. Nothing happens when the
            // state already matches.
            if (earphoneStatus.isChecked() != checked) {
                earphoneStatus.setOnCheckedChangeListener(null);
                earphoneStatus.setChecked(checked);
                earphoneStatus.setOnCheckedChangeListener(this);
            }
        } catch (Throwable t) {
            result = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        
        return result;
    }
    
    /*
     * (non-Javadoc)
     * @see com.pelvevex.globals.DialogCallbacks#refresh()
     */
    @Override
    public void refresh() {
        // If a notification is shown, clears the flag, slides the message out and sets it GONE
        // when the animation ends, then drops tap handling and any pending auto-hide. Without an
        // attached activity only the flag is cleared, and the message is left as it is.
        try {
            if (notificationShown) {
                notificationShown = false;
                
                if (getActivity() != null) {
                    Animation animOut = AnimationUtils.makeOutAnimation(getActivity(), false);
                    animOut.setAnimationListener(new AnimationListener() {
                        
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // NOP
                        }
                        
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // NOP
                        }
                        
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            listenerMessage.setVisibility(View.GONE);
                        }
                    });
                    
                    listenerMessage.startAnimation(animOut);
                    listenerMessage.setOnClickListener(null);
                    listenerMessage.removeCallbacks(hideNotificationRunnable);
                }
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }
    
    @Override
    public boolean isShown() {
        // Fragment.isVisible: added, not hidden, and with its view attached and visible.
        return isVisible();
    }
    
    @Override
    public boolean isChecked() {
        // Returns whatever controller.activateSurveyTester() returns; needs onCreate to have
        // created the controller.
        return controller.activateSurveyTester();
    }
    
    /*
     * (non-Javadoc)
     * @see com.pelvevex.pipelistener.PipeListenerView#showHighVolumeWarning()
     */
    @Override
    public int showHighVolumeWarning() {
        int result = 0;
        
        try {
            highVolumeMessage.setVisibility(View.VISIBLE);
            highVolumeMessage.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_flicker));
        } catch (Throwable t) {
            result = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        
        return result;
    }
    
    /*
     * (non-Javadoc)
     * @see com.pelvevex.pipelistener.PipeListenerView#hideHighVolumeWarning()
     */
    @Override
    public int hideHighVolumeWarning() {
        int result = 0;
        
        try {
            // Stops the flicker started by showHighVolumeWarning before removing the message from
            // the layout.
            highVolumeMessage.clearAnimation();
            highVolumeMessage.setVisibility(View.GONE);
        } catch (Throwable t) {
            result = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        
        return result;
    }
    
    /*
     * (non-Javadoc)
     * @see com.pelvevex.pipelistener.PipeListenerView#isSaveEnabled()
     */
    @Override
    public boolean isSaveEnabled() {
        boolean result = false;
        
        try {
            // Reports the save-to-map button state, or false if reading it throws.
            result = saveToMapButton.isEnabled();
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
        
        return result;
    }
    
    /**
     * The listener started: a pending "connect sensor" notification is no longer needed.
     */
    @Override
    public int onActivate() {
        refresh();
        return 0;
    }
    
    /**
     * The listener stopped: the display is blanked.
     */
    @Override
    public int onDeactivate() {
        // The controller's zeroCalibration result becomes this call's status.
        return controller.zeroCalibration();
    }
    
    public SurveySensor getController() {
        return controller;
    }
    
    /**
     * Returns the controller's count: 0 without a controller, and Constants.EC_ExceptionOccur on
     * any exception. It also syncs the equalizer: builds the sliders on the first call that finds
     * none, reads every slider and passes the gains to controller.setFilters.
     */
    @Override
    public int count() {
        int result = 0;
        
        try {
            if (controller != null) {
                result = controller.count();
            }
            
            if (equalizerLayout != null) {
                if (equalizerLayout.getChildCount() == 0) {
                    initEqualizers();
                }
                
                int n = equalizerLayout.getChildCount();
                if (n > 0) {
                    double[] filterValues = new double[n];
                    // logR^s equals 10^(s/10), so positive slider values grow the gain
                    // exponentially.
                    double logR = Math.pow(10, 1.0 / 10);
                    for (int idx = 0; idx < n; idx++) {
                        SeekBar v = (SeekBar)equalizerLayout.getChildAt(idx);
                        // Maps progress 0..2000 to -10..10. At or below zero the gain rises
                        // linearly from 0 to 1; above zero it is 10^(s/10). Examples: progress 500
                        // gives s = -5 and gain 0.5; 1000 gives 1; 1500 gives s = 5 and about
                        // 3.162; 2000 gives 10.
                        double sliderValue = v.getProgress() / 100.0 - 10;
                        double filterValue = (sliderValue > 0) ? Math.pow(logR, sliderValue) : (sliderValue + 10) / 10;
                        filterValues[idx] = filterValue;
                    }
                    
                    // Filters are sent only when any value differs from the last values
                    // sent.
                    if (!Arrays.equals(filterValues, lastFilterValues)) {
                        controller.setFilters(filterValues);
                        // The array is allocated fresh on each call, so keeping the reference is
                        // enough for the next exact Arrays.equals comparison.
                        lastFilterValues = filterValues;
                    }
                }
            }
        } catch (Throwable t) {
            result = Constants.EC_ExceptionOccur;
            AppGlobals.logError(t);
        }
        
        return result;
    }
    
    // ********************************************************************
    // LISTENERS
    // ********************************************************************
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only user toggles reach here, since setEarphoneChecked detaches this listener; the
        // checkbox state starts or stops recording.
        controller.setRecording(isChecked);
    }
    
    @Override
    public void onClick(View v) {
        try {
            // Dispatches by view id: Save connects the sensor, Save to map starts a survey, Clear
            // clears. Exceptions are logged.
            switch (v.getId()) {
                case R.id.buttonPipascopeSave:
                    controller.connectSensor();
                    break;
                
                case R.id.buttonPipascopeSaveToMap:
                    controller.startSurvey();
                    break;
                
                case R.id.buttonPipascopeClear:
                    controller.clear();
                    break;
                
                default:
                    break;
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller exists before any view; onClick, onTouch, onCheckedChanged and isChecked
        // use it without a null check.
        controller = new SurveySensor(this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; onViewCreated binds the views afterwards.
        return inflater.inflate(R.layout.fragment_pipe_listener, container, false);
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        
        try {
            // Clears the platform Fragment's private child fragment manager reference by
            // reflection, so a later attach creates a new one. If the field is missing or
            // inaccessible, the detach fails with a RuntimeException.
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
    public boolean onTouch(View v, MotionEvent event) {
        // The controller is enabled while a finger is down on the upper equalizer and disabled on
        // lift or a cancelled gesture. Returning true consumes every event, so the equalizer
        // view's own touch handling never runs.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            controller.setEnabled(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            controller.setEnabled(false);
        }
        return true;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Listeners are bound only when every view lookup succeeded.
        if (bindViews(view) == 0) {
            bindListeners();
        }
    }
}
