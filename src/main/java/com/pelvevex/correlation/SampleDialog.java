/*
 * Shows one sample record in a dialog fragment where the user can edit its comments, address and
 * status, attach a picture, play its recorded wave, and confirm, save, delete, remove or publish
 * it. Views are looked up in onViewCreated and filled in onStart, either from the record or from a
 * pending SampleEdit with the same id. Each clickable view registered in onStart is handled in
 * onClick. Changes go back through the app-wide AppState from AppGlobals. onDismiss stops playback
 * and clears the pending edit and selected sample unless a picture request or keepSample asks to
 * keep them. Protected no-op hooks let subclasses add behaviour at fixed points of this flow.
 */
package com.pelvevex.correlation;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.teltevo.config.Constants;
import com.teltevo.config.SampleEnums.AttachmentType;
import com.teltevo.config.SampleEnums.SampleStatus;
import com.teltevo.config.SampleEnums.SampleType;
import com.teltevo.f.session.SampleBlob;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.pelvevex.globals.MainController;
import com.pelvevex.globals.enums.SensorType;
import com.pelvevex.main.items.SampleItem;
import com.pelvevex.map.MapItem;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Generic over the SampleItem subtype so subclasses can use their own item type; every value shown
 * is read from the item's record.
 */
public class SampleDialog <T extends SampleItem> extends DialogFragment implements View.OnClickListener {

    /**
     * Pairs each sample type the dialog can show with the string resource used as its title;
     * onStart reads titleResId directly.
     */
    public enum SampleTypeLabel {
        SURVEY(SampleType.SURVEY, R.string.sample_type_survey),
        LISTENER(SampleType.PIPE_LISTENER, R.string.sample_type_listener),
        CORRELATION(SampleType.CORRELATION, R.string.sample_type_correlation);
        
        private SampleType sampleType;
        private int titleResId;
        private SampleTypeLabel(SampleType type, int titleResId) {
            sampleType = type;
            this.titleResId = titleResId;
        }
        /**
         * A type not listed falls back to SURVEY. A null type also gives SURVEY: switching on a
         * null enum throws NullPointerException, which is caught and logged.
         */
        public static SampleTypeLabel forSampleType(SampleType type) {
            SampleTypeLabel   rc = SURVEY;
            
            try {
                switch (type) {
                case SURVEY :
                    rc = SURVEY;
                    break;
                case PIPE_LISTENER:
                    rc = LISTENER;
                    break;
                case CORRELATION:
                    rc = CORRELATION;
                    break;
                default:
                    rc = SURVEY;
                    break;
                }
            }
            catch (Throwable tr) {
                AppGlobals.logError(tr);
            }
            return rc;
        }
    }
    
    protected MapItem    sampleHost;
    /**
     * Set by newInstance, or taken from AppState's selected sample when onStart finds it still
     * null. Plain fields are not restored when the framework recreates a fragment, so after
     * recreation that fallback is what supplies the sample.
     */
    protected T          sample;
    /**
     * Row that onStart hides for every sample type except CORRELATION.
     */
    protected View   clarityRowView;
 // UI Elements 
    protected TextView   titleText;
    protected TextView   dateText;
    protected ImageView  qualityLed;
    protected ImageView  publishButton;
    protected LinearLayout headerLayout;
    
    protected TableLayout  contentTable;
    protected TextView     intensityText;
    protected TextView     qualityText;
    protected TextView     probabilityText;
    protected Spinner      statusSpinner;
    protected EditText     commentEdit;
    protected EditText     addressEdit;
    protected ImageView    pictureView;
    private   LinearLayout confirmArea;
    private   LinearLayout editArea;
    private   Button       confirmButton;
    private   Button       removeButton;
    
    protected ImageView    autoAddressView;
    protected ImageView    intensityInfoView;
    protected ImageView    qualityInfoView;
    protected ImageView    probabilityInfoView;
    
    protected Button deleteButton;
    protected Button saveButton;
    protected ImageView    addPictureButton;
    protected ImageView    navigateView;
    protected ImageView    playView;
    protected ProgressBar  progressBar;
    /**
     * JPEG bytes from the last setPicture call. While non-null, hasChanges reports a change, and
     * saveSample passes the bytes to AppState.updateSample.
     */
    private   byte[]       pictureData;
    /**
     * Set once saveSample has sent changes, so that onDismiss does not run onDismissHook for edits
     * that were already saved.
     */
    private   boolean      saved = false;
    /**
     * When true, onDismiss keeps the pending edit and the selected sample. onStart resets it to
     * false, so a subclass has to set it after the dialog has started.
     */
    protected boolean      keepSample    = false;
    /**
     * Set by the add-picture button so that the pending edit stored by createEditRequest survives
     * dismissal and a later onStart can restore the typed fields from it.
     */
    protected boolean      pictureAdded  = false;

    /**
     * Flipped only by toggleWave. onStop reads it to stop running playback, and updateWaveButton
     * reads it to pick the green icon.
     */
    private   boolean      playing = false;
    /**
     * False after each onViewCreated. onStart binds the spinner and text fields only while it is
     * false, so a repeated onStart on the same views keeps what the user typed instead of
     * reloading the record.
     */
    private   boolean      fieldsBound = false;
    /**
     * Status and spinner row as first shown. When the spinner is read back, an unchanged row
     * returns shownStatus instead of being mapped to an ordinal, so a status shown on a borrowed
     * row is not replaced just because the dialog was opened.
     */
    private   SampleStatus shownStatus;
    private   int          shownStatusPosition = -1;

    /**
     * Returns null if any label lookup fails. The array order follows
     * SampleStatus.getTitleResIds() in globals.enums.
     */
    private   String[] getResourceStrings() {
       String[]       rc = null;
       int[]          arr;
        
       try  {
          arr = com.pelvevex.globals.enums.SampleStatus.getTitleResIds();
           rc = new String[arr.length];
           for (int i = 0; i < rc.length; i++) {
               rc[i] = getString(arr[i]);
           }
       }
       catch (Throwable tr) {
          AppGlobals.logError(tr);
       }
       return rc;
    }
    
    /**
     * Enables the publish button only when AppState allows publishing and does not report the
     * sample as already published. setEnabled is called only when the wanted state differs from
     * the current one.
     */
    private void updatePublishButton() {
        AppState   app = null;
        boolean    canPublish = false;
        boolean    alreadyPublished = false;
        
        try {    
            app = AppGlobals.getInstance().getState();
            canPublish = app.canPublish();
            alreadyPublished = app.isPublished();
            
            canPublish = canPublish && !alreadyPublished;
            
            if (publishButton.isEnabled() != canPublish) {
                publishButton.setEnabled(canPublish);
            }
        }
        catch (Throwable e) {
            AppGlobals.logError(e);
        }
    }
    
    private void checkConfirmFlag() {
        boolean  confirmed = false;
        
        try {
            confirmed = sample.record.m_bIsConfirm;
        }
        catch (Throwable e) {
            AppGlobals.logError(e);
        }
    }
    
    /**
     * A negative id shows the confirm area. A confirmed record with a positive id shows the edit
     * area. An id of 0 hides both: for example, id -1 shows only the confirm area, and a confirmed
     * id 7 shows only the edit area.
     */
    private void updateConfirmArea() {
        try {
            int needConfirm = (sample.record.m_nId < 0) ? View.VISIBLE : View.GONE;
            int hasConfirmed = (sample.record.m_bIsConfirm && sample.record.m_nId > 0) ? View.VISIBLE : View.GONE;
            confirmArea.setVisibility(needConfirm);
            editArea.setVisibility(hasConfirmed);
        }
        catch (Throwable e) {
            AppGlobals.logError(e);
        }
    }
    
    /**
     * Playback is possible only for a non-correlation record that has its wave flag set and at
     * least one blob. The icon is green while playing, plain when enabled and idle, and grey when
     * disabled.
     */
    private void updateWaveButton() {
        boolean enabled = false;
        int      icon;
        
        try {
            enabled = sample.record.m_bHasWave && 
                    !sample.record.m_acBlobs.isEmpty() && 
                      sample.record.m_eSampleType != SampleType.CORRELATION;
            icon = enabled ? (playing ? R.mipmap.ic_music_green : R.mipmap.ic_music) : R.mipmap.ic_music_grey;
            
            playView.setImageResource(icon);
            playView.setEnabled(enabled);
        }
        catch (Throwable e) {
            AppGlobals.logError(e);
        }
    }
    
    /**
     * Hands the record's location to the activity's openInMaps. With no sample it only logs.
     */
    private void showLocation() {
        try {
            if (sample == null) {
                AppGlobals.log("dialog without sample");
            }
            else {
                AppGlobals.getInstance().getActivity().openInMaps(sample.record.m_cLocation);
            }
        }
        catch (Throwable e) {
            AppGlobals.logError(e);
        }
    }

    /**
     * Copies the typed comments, address and status into the record, marks it confirmed, saves it
     * through AppState and closes the dialog. The spinner row goes straight through
     * sampleStatusOfOrdinal, without the shownStatus fallback, and the save happens whether or not
     * hasChanges would report a change.
     */
    private void confirmSample() {
        String           comments = "";
        String           address = "";
        AppState         app = null;
        SampleStatus     status;
        
        try {
            comments = commentEdit.getText().toString();
            address = addressEdit.getText().toString();
            status = SampleStatus.sampleStatusOfOrdinal(statusSpinner.getSelectedItemPosition()); 
             
            app = AppGlobals.getInstance().getState();
            
            // The record is changed in place before saveRecord. If saveRecord throws, the record
            // keeps the new values and the dialog stays open.
            sample.record.m_bIsConfirm = true;
            sample.record.m_eStatus   = status;
            sample.record.m_tComments = comments;
            sample.record.m_tAddress  = address;
            
            app.saveRecord(sample.record);
            dismissAllowingStateLoss();
        }
        catch (Throwable e) {
            AppGlobals.logError(e);
        }
    }
    
    /**
     * An id of -1 disables add-picture, delete and save. Returns 0, or Constants.EC_ExceptionOccur
     * when a view or the record is missing.
     */
    private int updateActionButtons() {
        int         rc = 0;
        boolean     enabled;
        
        try {
            enabled = sample.record.m_nId != -1;
            addPictureButton.setEnabled(enabled);
            deleteButton.setEnabled(enabled);
            saveButton.setEnabled(enabled);
        }
        catch (Throwable tr) {
            rc = Constants.EC_ExceptionOccur;
            AppGlobals.logError(tr);
        }
        return rc;
    }
    
    /**
     * Brings the wave button, confirm area and publish button in line with the record and
     * AppState. Each helper catches and logs its own errors, so one failure does not stop the
     * rest. Does nothing while no sample is set.
     */
    public int  refreshState() {
        int      rc = 0;

        try {
            if (sample != null) {
                updateWaveButton();
                updateConfirmArea();
                checkConfirmFlag();
                updatePublishButton();
            }
        }
        catch (Throwable tr) {
            rc = Constants.EC_ExceptionOccur;
            AppGlobals.logError(tr);
        }
 
        return rc;
    }
    
    /**
     * Decodes the image bytes, keeps a quality-60 JPEG of them in pictureData, and shows the
     * bitmap. The JPEG is encoded before any scaling, so pictureData holds the full-size image and
     * only the displayed bitmap is reduced.
     */
    public int setPicture(byte[]  data) {
       int           rc = 0;
       Bitmap        scaled = null;
       Bitmap        src = null;
       AppState      app = null;
       int           w;
       int           h;
       double        factor;
       
       app = AppGlobals.getInstance().getState();
       try {
          final int MAX_PIXELS = 10000000;
           
          ByteArrayOutputStream  output= new ByteArrayOutputStream();
          // A null array, or bytes that BitmapFactory cannot decode (it then returns null), throws
          // inside the try. The method then returns EC_ExceptionOccur and leaves the previous
          // picture and pictureData unchanged.
          src = BitmapFactory.decodeByteArray(data, 0, data.length);
          src.compress(Bitmap.CompressFormat.JPEG, 60, output);
          w = src.getWidth();
          h = src.getHeight();
          
          // downscale very large pictures before showing them
          if (w * h > MAX_PIXELS) {
              // Dividing both sides by the square root of the area ratio brings the pixel count
              // just under the limit and keeps the aspect ratio. For example, 5000x4000 is
              // 20,000,000 pixels, so the factor is sqrt(2) ≈ 1.414, which gives 3535x2828, about
              // 9,997,000 pixels.
              factor = Math.sqrt((double)(w * h) / (double)MAX_PIXELS);
              w = (int)((double)src.getWidth()  / factor);
              h = (int)((double)src.getHeight() / factor);
              scaled = Bitmap.createScaledBitmap(src, w, h, true);
              src    = scaled;
              scaled = null;
          }
          
          pictureData = output.toByteArray();
          pictureView.setImageBitmap(src);
          AppGlobals.log("Sample dialog show a picture");
       }
       catch (Throwable tr) {
           rc = Constants.EC_ExceptionOccur;
           AppGlobals.logError(tr);
       }
       return rc;
    }

    /**
     * Rounds half up with Math.round and drops any fraction, so 12.5 gives "13" and -12.5 gives
     * "-12".
     */
    protected String formatValue(double value) {
        String rc = "";
        
        try {
            rc = String.valueOf(Math.round(value));
        }
        catch (Throwable tr) {
            AppGlobals.logError(tr);
        }       
        return rc;
    }
    
    /**
     * Asks the main activity to show a title and description pair. Nothing happens when no
     * activity is registered.
     */
    protected void notifyRating(int titleId, int descId) {
        MainController activity = null;
        
        try {
            activity =  AppGlobals.getInstance().getActivity();
            if (activity != null) {
                activity.showDescription(titleId, descId);
            }
        }
        catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }
    
    /**
     * Hook called at the end of onViewCreated, after the base views are found, so subclasses can
     * look up views of their own.
     */
    protected void onViewReady(View v) {}
    
    /**
     * Hook called from onCreateView with the inflated layout, or with null if inflating failed.
     */
    protected void onLayoutReady(ViewGroup  lay) {
    }
    
    /**
     * Called before onViewCreated has found the field, it throws inside the try and only logs.
     */
    public void setAddress(String address) {
        try {
            addressEdit.setText(address);
        }
        catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }
    
    /**
     * Hook called by toggleWave right after playback has started.
     */
    protected void onWaveStarted() {}

    public int updateActions() {
        int    rc = 0;
        try {
            rc = updateActionButtons();
        }
        catch (Throwable tr) {
            rc = Constants.EC_ExceptionOccur;
            AppGlobals.logError(tr);
        }
        return rc;
    }
    
    /**
     * The sample is kept in a field rather than in fragment arguments. After recreation, onStart's
     * fallback to AppState's selected sample provides it instead.
     */
    public static SampleDialog newInstance(SampleItem  sample) {
        SampleDialog  rc = null;
        
        rc = new SampleDialog();
        rc.sample = sample;
        return rc;
    }
    
    /**
     * Starts or stops playback of the first SAMPLE_DATA blob at the record's sample rate m_nFs,
     * cast to int. The playing flag flips only when such a blob exists. Without one nothing
     * changes and 0 is returned.
     */
    public int toggleWave() {
        AppState     app = AppGlobals.getInstance().getState();
        int          rc = 0;
        
        try {
            for (SampleBlob b : sample.record.getBlobs()) {
                if (b.m_eBlobType == AttachmentType.SAMPLE_DATA) {
                    playing = !playing;
                    if (playing) {
                        app.startPlayback(b.m_acblob, (int)sample.record.m_nFs);
                        playView.setImageResource(R.mipmap.ic_music_green);
                        onWaveStarted();
                    }
                    else {
                        app.stopPlayback();
                        playView.setImageResource(R.mipmap.ic_music);
                    }
                    break;
                }
            }
        }
        catch (Throwable tr) {
            rc = Constants.EC_ExceptionOccur;
            AppGlobals.logError(tr);
        }
        return rc;
    }
    
    /**
     * Sends the edits to AppState only when hasChanges reports one. prepareSave runs first so a
     * subclass can adjust the record, and saved is set afterwards so that onDismiss skips
     * onDismissHook.
     */
    protected void saveSample() {
        String           comments = "";
        String           address = "";
        AppState         app = AppGlobals.getInstance().getState();
        
        try {
            if (hasChanges()) {
                comments = commentEdit.getText().toString();
                address = addressEdit.getText().toString();
                int index = statusSpinner.getSelectedItemPosition();
                SampleStatus status = (index == shownStatusPosition) ? shownStatus : SampleStatus.sampleStatusOfOrdinal(index); 
                prepareSave();
                
                app.updateSample(sample.record, 
                                 comments, 
                                 address, 
                                 status, 
                                 pictureData);
                 
                saved = true;
            }
        }
        catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }
    
    /**
     * Stores the current field values as a pending SampleEdit for this record id before the
     * picture request. onStart restores the fields from it when the ids match and the views are
     * bound again.
     */
    protected void createEditRequest() {
        String           comments = "";
        String           address = "";
        AppState         app = AppGlobals.getInstance().getState();
        int              index;
        SampleStatus     status;
        
        try {
            index = statusSpinner.getSelectedItemPosition();
            comments = commentEdit.getText().toString();
            address = addressEdit.getText().toString();
            // With no spinner selection the index is -1, values()[-1] throws, and no pending edit
            // is stored.
            status = (index == shownStatusPosition) ? shownStatus : SampleStatus.values()[index];
            
            app.setPendingEdit(new SampleEdit(sample.record.m_nId, 
                     comments, 
                     address, 
                     status));
        }
        catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }
    
    /**
     * Compares the typed comments, address and spinner status with the record, and counts a chosen
     * picture as a change. Returns false when the spinner has no selection. It also returns false
     * when a record string is null, because the NullPointerException from equals is caught.
     */
    protected boolean hasChanges() {
        boolean          rc = false;
        String           comments = "";
        String           address = "";
        AppState         app = AppGlobals.getInstance().getState();
        
        try {
            comments = commentEdit.getText().toString();
            address = addressEdit.getText().toString();
            int index = statusSpinner.getSelectedItemPosition();
            if (index >= 0) {
                SampleStatus status = (index == shownStatusPosition) ? shownStatus : SampleStatus.values()[index]; 
                if (!sample.record.m_tComments.equals(comments) || 
                    !sample.record.m_tAddress.equals(address)   || 
                    sample.record.m_eStatus != status           || 
                   pictureData != null) {
                    rc = true;
                }
            }
        }
        catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
        return rc;
    }
    
    /**
     * Hook run by saveSample just before AppState.updateSample. The base version changes nothing
     * and returns 0.
     */
    protected int prepareSave()  {
    	return 0;
    }
    
    /**
     * Hook run by onDismiss when the fields differ from the record and nothing was saved. The base
     * version does nothing.
     */
    protected int onDismissHook() {
    	return 0;
    }
    
    /**
     * Treats m_nSampleTime as milliseconds since the epoch. Gives the default locale's short date,
     * a space, and a 24-hour time.
     */
    protected String formatTimestamp() {
        String rc = "";
        
        try {
           final SimpleDateFormat  simpleFmt = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
           DateFormat dateFmt = DateFormat.getDateInstance(DateFormat.SHORT);
           Date   date = new Date(sample.record.m_nSampleTime);
           String dateStr = dateFmt.format(date);
           String timeStr = simpleFmt.format(date);
           rc = String.format("%s %s", dateStr, timeStr);           
        }
        catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
        return rc;
    }
    
    @Override
    public void onClick(View  v) {
       AppState  app = AppGlobals.getInstance().getState();
       
       try {
           switch(v.getId()) {
           case R.id.sampleDialogIntensityDescription:
               notifyRating(R.string.intensity, R.string.intensity_description);
               break;
           case R.id.sampleDialogQualityDescription:
               // Correlation records get their own quality description, while survey and listener
               // records share one.
               notifyRating(R.string.quality, (sample.record.m_eSampleType == SampleType.CORRELATION) ? R.string.quality_description_corr : R.string.quality_description_survey_and_listener);
               break;
           case R.id.sampleDialogProbabilityDescription:
               notifyRating(R.string.probability, R.string.probability_description);
               break;
           case R.id.imageViewGetAutoAddress:
               app.requestAutoAddress(sample);
               break;
           case R.id.imageViewPlayWav1:
               toggleWave();
               break;
           case R.id.buttonSampleDialogDelete:
               app.deleteSample(sample);
               dismissAllowingStateLoss();
               break;
           case R.id.buttonSampleDialogSave:
               saveSample();
               AppGlobals.hideKeyboard(commentEdit);
               dismissAllowingStateLoss();
               break;
           case R.id.buttonSampleAddPicture:
               createEditRequest();
               app.addPicture(sample.record);
               pictureAdded = true;
               break;
           case R.id.imageViewPublishToFixed:
               AppGlobals.getInstance().getActivity().publishSample(sample);
               break;
           case R.id.imageViewItemNavigate:
               showLocation();
               break;
           case R.id.buttonSampleDialogConfirm:
               confirmSample();
               break;
           case R.id.buttonSampleDialogRemove:
               app.removeSample(sample);
               dismissAllowingStateLoss();
               break;
           }
       }
       catch (Throwable tr) {
           AppGlobals.logError(tr);
       }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup    lay = null;
        
        try {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            
            lay = (ViewGroup) inflater.inflate(R.layout.dialog_base_sample, container, false);
        }
        catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
        // Runs even when inflating failed, so onLayoutReady can receive null.
        onLayoutReady(lay);
        return lay;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        AppState     app = null;
        
        super.onDismiss(dialog);
        try {
            app = AppGlobals.getInstance().getState();
            if (hasChanges() && !saved) {
                onDismissHook();
            }
            
            if (app != null) {
                app.stopPlayback();
                if (!keepSample && !pictureAdded) {
                    app.setPendingEdit(null);
                    app.setSelectedSample(null);
                }
            }
        }
        catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }
    
    
    @Override
    public void onStart() {
        Activity activity = getActivity();
        SampleEdit     edit;
        SampleStatus   status;
        String   comments;
        String   address;
        String[]       labels;
        AppState       app = AppGlobals.getInstance().getState();
        SampleTypeLabel   label;
        
        try {
            super.onStart();

            if (sample == null) {
                try {
                    sample = (T) app.getSelectedSample();
                }
                catch (ClassCastException cc) {
                    AppGlobals.log("Sample not in the excepted type.");
                }
            }
            // Without a sample there is nothing to show, so the dialog closes itself.
            if (sample == null) {
                AppGlobals.log("Sample is null.");
                dismissAllowingStateLoss();
            }
            else {
                edit = app.getPendingEdit();
                SensorType.fromSensorType(sample.record.m_eSensorType);
                status = SampleStatus.EMPTY;
                label = SampleTypeLabel.forSampleType(sample.record.m_eSampleType);
                
                titleText.setText(label.titleResId);
                dateText.setText(formatTimestamp());
                // Only survey records show the quality LED. It is green when m_nQuality reaches
                // AppState's threshold and red below it: with a threshold of 50, quality 50 is
                // green and 49 is red.
                if (sample.record.m_eSampleType == SampleType.SURVEY) {
                    qualityLed.setVisibility(View.VISIBLE);
                    int qMin = app.getQualityThreshold();
                    if(sample.record.m_nQuality >= qMin) {
                       qualityLed.setImageResource(R.drawable.green_led);
                    }
                    else  {
                        qualityLed.setImageResource(R.drawable.red_led);
                     }
                 }
                if (sample.record.m_eSampleType != SampleType.CORRELATION) {
                    clarityRowView.setVisibility(View.GONE);
                }
                // The progress bar appears only for a record with id -1 while AppState reports a
                // submission in progress.
                if (sample.record.m_nId == -1) {
                    if (app.isSubmitting()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                intensityText.setText(formatValue(sample.record.m_nIntensity));
                qualityText.setText(formatValue(sample.record.m_nQuality));

                probabilityText.setText(formatValue(sample.record.m_nProbability));
                
                if (!fieldsBound) {
                    labels = getResourceStrings();
                    statusSpinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, labels));
                    // Values from a pending edit are used only when that edit belongs to this
                    // record id. Otherwise the record's own values are shown.
                    if (edit == null || edit.sampleId != sample.record.m_nId) {
                        comments = sample.record.m_tComments;
                        address = sample.record.m_tAddress;
                        status = sample.record.m_eStatus;
                    }
                    else {
                        comments = edit.comments;
                        address = edit.address;
                        status = edit.status;
                    }
                    commentEdit.setText(comments);
                    addressEdit.setText(address);
                    // Spinner positions are taken to be SampleStatus ordinals here and when reading
                    // the selection. The labels from SampleStatus must therefore be in enum order;
                    // DELETED and UNKNOWN have no label and keep the first row.
                    if (status.ordinal() < labels.length) {
                        statusSpinner.setSelection(status.ordinal());
                    }
                    shownStatus = status;
                    shownStatusPosition = statusSpinner.getSelectedItemPosition();
                    fieldsBound = true;
                }
   
                intensityInfoView.setOnClickListener(this);
                qualityInfoView.setOnClickListener(this);
                probabilityInfoView.setOnClickListener(this);
                deleteButton.setOnClickListener(this);
                saveButton.setOnClickListener(this);
                addPictureButton.setOnClickListener(this);
                publishButton.setOnClickListener(this);
                navigateView.setOnClickListener(this);
                autoAddressView.setOnClickListener(this);
                confirmButton.setOnClickListener(this);
                removeButton.setOnClickListener(this);
                if (sample.record.m_eSampleType != SampleType.CORRELATION) {
                    playView.setVisibility(View.VISIBLE);
                    playView.setOnClickListener(this);
                    
                    // The plain music icon is set only when a SAMPLE_DATA blob is attached.
                    // Otherwise the view keeps whatever image the layout gives it.
                    for (SampleBlob b : sample.record.getBlobs()) {
                        if (b.m_eBlobType == AttachmentType.SAMPLE_DATA) {
                            playView.setImageResource(R.mipmap.ic_music);
                            break;
                        }
                    }
                }
                updateActionButtons();
                // Resetting both flags means a restarted dialog clears the pending edit on its
                // next dismissal, unless a flag is set again.
                keepSample = false;
                pictureAdded = false;
            }
        }
        catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (playing) {
                toggleWave();
            }
        }
        catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }
    
    @Override
    public void onViewCreated(View        view,
                             Bundle      savedInstanceState) {
        AppState   app= AppGlobals.getInstance().getState();
        
        try {
           titleText      = (TextView)     view.findViewById(R.id.textViewSampleTitle);
           dateText       = (TextView)     view.findViewById(R.id.textViewSampleDate);
           qualityLed = (ImageView)    view.findViewById(R.id.imageViewSampleDialogGoodQuality);
           publishButton = (ImageView)view.findViewById(R.id.imageViewPublishToFixed);
           headerLayout = (LinearLayout)view.findViewById(R.id.linearLayoutSampleDialogHeader);
           confirmArea = (LinearLayout)view.findViewById(R.id.linearLayoutConfirmArea);
           editArea = (LinearLayout) view.findViewById(R.id.linearLayoutEditSampleArea);
           confirmButton = (Button)view.findViewById(R.id.buttonSampleDialogConfirm);
           removeButton =  (Button)view.findViewById(R.id.buttonSampleDialogRemove);


           contentTable = (TableLayout)  view.findViewById(R.id.tableLayoutSampleContent);
           clarityRowView = view.findViewById(R.id.clarityRow);
           intensityText = (TextView)     view.findViewById(R.id.textViewSampleIntensity);
           qualityText   = (TextView)     view.findViewById(R.id.textViewSampleQuality);
           probabilityText   = (TextView)     view.findViewById(R.id.textViewSampleProbability);
           statusSpinner = (Spinner)      view.findViewById(R.id.spinnerSampleStatus);
           commentEdit     = (EditText)     view.findViewById(R.id.editTextSampleComment);
           addressEdit     = (EditText)     view.findViewById(R.id.editTextAddress);
           pictureView     = (ImageView)     view.findViewById(R.id.imageViewSampleDialogPic);
           autoAddressView = (ImageView)     view.findViewById(R.id.imageViewGetAutoAddress);
           intensityInfoView     = (ImageView)     view.findViewById(R.id.sampleDialogIntensityDescription);
           qualityInfoView     = (ImageView)     view.findViewById(R.id.sampleDialogQualityDescription);
           probabilityInfoView   = (ImageView)     view.findViewById(R.id.sampleDialogProbabilityDescription);

           deleteButton  = (Button)      view.findViewById(R.id.buttonSampleDialogDelete);
           saveButton    = (Button)      view.findViewById(R.id.buttonSampleDialogSave);
           addPictureButton = (ImageView)      view.findViewById(R.id.buttonSampleAddPicture);
           navigateView  = (ImageView)view.findViewById(R.id.imageViewItemNavigate);
           playView   = (ImageView)view.findViewById(R.id.imageViewPlayWav1);
           progressBar =  (ProgressBar) view.findViewById(R.id.progressBarSubmitting);

           fieldsBound = false;
           onViewReady(view);
        }
        catch (Throwable tr) {
            AppGlobals.logError(tr);
        }
    }
}
