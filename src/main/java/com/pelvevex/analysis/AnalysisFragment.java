/*
 * Shows one correlation sample in a dialog: a line graph, a spectrogram, the analyzed frequency
 * range, and intensity, quality and distance results, plus a spinner to pick the analysis window
 * size. newInstance clones the record and stores the clone in the arguments, onCreate reads it
 * back, onViewCreated finds the views and builds the spinner adapter, and onStart draws the clone
 * through bindSample. Choosing another window size sends a new analysis request, and the result is
 * expected back through bindSample, which copies the analysis fields into the clone and redraws.
 * The two index fields stop the spinner from re-requesting when bindSample moves it itself.
 */
package com.pelvevex.analysis;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltevo.config.SampleEnums;
import com.teltevo.f.session.CorrelationRecord;
import com.teltevo.f.session.CorrelationSample;
import com.teltevo.f.session.SampleBlob;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.views.GraphView;
import com.pelvevex.views.SpectrogramView;

import java.util.List;
import java.util.Locale;

public class AnalysisFragment extends DialogFragment implements View.OnClickListener {
    private CorrelationRecord sample;
    /**
     * The copy the dialog shows; bindSample overwrites its analysis fields, and spinner requests
     * read its id, range, length and velocity.
     */
    private CorrelationRecord workingSample;
    private WindowSizeAdapter windowSizeAdapter;
    /**
     * pendingIndex is the spinner's latest position and lastIndex the position whose window size
     * was last shown or requested; a request goes out only when they differ.
     */
    private int pendingIndex = 0;private int lastIndex = 0;

    private View loadingLayout;
    private GraphView graphView;
    private SpectrogramView spectrogramView;
    private TextView rangeText;
    private Spinner windowSizeSpinner;
    private TextView intensityText, qualityText, distanceText;

    public static AnalysisFragment newInstance( CorrelationRecord sample){
        AnalysisFragment fragment = new AnalysisFragment();
        fragment.sample = sample;
        // bindSample writes into this clone, so the record passed in is not changed through
        // workingSample.
        fragment.workingSample = (CorrelationRecord) sample.cloneSample();
        // keep the original id on the clone
        fragment.workingSample.m_nId = sample.m_nId;
        // A dialog that the system recreates gets the clone back in onCreate.
        Bundle args = new Bundle();
        args.putSerializable("workingSample", fragment.workingSample);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Touches the view only when the visibility actually changes; called before onViewCreated, the
     * null layout throws and the error is logged.
     */
    public void updateLoadingVisibility(){
        try{
            int visibility =
                AppGlobals.getInstance().getState().isLoading() ?
                    View.VISIBLE : View.GONE;

            if(loadingLayout.getVisibility() != visibility) loadingLayout.setVisibility(visibility);
        } catch(Throwable thr){ AppGlobals.logError(thr); }
    }

    /**
     * All copying happens before any view is touched, so a call before onViewCreated still updates
     * workingSample and only the drawing is lost, with a logged error.
     */
    public void bindSample( final CorrelationRecord sample ){
        try{
            workingSample.m_cGraph = sample.m_cGraph;

            workingSample.m_nAnalyzeFreqStep = sample.m_nAnalyzeFreqStep;
            workingSample.m_nAnalyzeF1 = sample.m_nAnalyzeF1;
            workingSample.m_nAnalyzeF2 = sample.m_nAnalyzeF2;
            // When bindSample is given workingSample itself, both maps are the same object;
            // clearing first would empty it, so the copy is skipped.
            if(workingSample.m_acBlobs != sample.m_acBlobs){
                workingSample.m_acBlobs.clear();
                workingSample.m_acBlobs.putAll(sample.m_acBlobs);
            }

            workingSample.m_nIntensity = sample.m_nIntensity;
            workingSample.m_nQuality = sample.m_nQuality;
            workingSample.m_nDistanceOfLeakFromDevice1 = sample.m_nDistanceOfLeakFromDevice1;

            float[] graphValues = null;
            if(workingSample.m_cGraph != null){
                graphValues = new float[workingSample.m_cGraph.length];
                for(int i = 0; i < graphValues.length; ++i){
                    // Each graph entry is divided by 127, so 127 draws as 1.0 and 64 as about
                    // 0.504; with no graph, null is passed to the view.
                    graphValues[i] = (float) workingSample
                            .m_cGraph[i] / 127.0f;
                }
            }
            // Both indexes are set before setSelection, so the selection callback it can fire sees
            // no change and sends no new request.
            lastIndex = pendingIndex = windowSizeAdapter.findWindowIndex(
                    workingSample.m_nAnalyzeFreqStep);
            windowSizeSpinner.setSelection(lastIndex);
            // %.0f rounds, e.g. 200.4 and 1500.6 show as "200 - 1501 Hz".
            rangeText.setText(String.format(Locale.getDefault(), "%.0f - %.0f Hz", workingSample.m_nAnalyzeF1, workingSample.m_nAnalyzeF2));
            graphView.setValues(graphValues);

            List<SampleBlob> blobs = workingSample.m_acBlobs.get(SampleEnums.AttachmentType.SPECTROGRAM);
            // Only the first spectrogram blob is drawn; without one the view keeps whatever it
            // showed before.
            if(blobs != null && !blobs.isEmpty()){
                byte[][] data = CorrelationRecord.deserializeHistogram(blobs.get(0).m_acblob);

                spectrogramView.setData(data, workingSample.m_nAnalyzeF1,
                        workingSample.m_nAnalyzeFreqStep, workingSample.m_nLength,
                        workingSample.m_cVelocity.getValue(),
                        1.0);
            }

            // Three decimals, e.g. 0.12345 shows as 0.123.
            intensityText.setText(String.format(Locale.getDefault(), "%.3f", workingSample.m_nIntensity));
            qualityText.setText(String.format(Locale.getDefault(), "%.3f", workingSample.m_nQuality));
            distanceText.setText(String.format(Locale.getDefault(), "%.3f", workingSample.m_nDistanceOfLeakFromDevice1));

        } catch(Throwable thr ){ AppGlobals.logError(thr); }
    }

    @Override
    public void onClick(View v){
        try{
            switch(v.getId()){

            }
        } catch(Throwable thr ){ AppGlobals.logError(thr);}
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // After the system recreates the dialog, this read is the only thing that restores
        // workingSample; sample stays null in that case.
        workingSample = (CorrelationRecord) getArguments().getSerializable("workingSample");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.dialog_correlation_analyzing, container, false);
    }

    @Override
    public void onStart(){
        super.onStart();

        try{
            // Runs after onViewCreated, so the views exist; binding the clone to itself just
            // redraws it.
            bindSample(workingSample);
        } catch(Throwable thr ){ AppGlobals.logError(thr);}
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        try{
            loadingLayout = view.findViewById(R.id.analyzeLoadingLayout);
            graphView = (GraphView) view.findViewById(R.id.analyzeLinearGraph);
            spectrogramView = (SpectrogramView) view.findViewById(R.id.analyzeSpectrogram);

            // measure
            rangeText = (TextView) view.findViewById(R.id.analyzeRangeStringValue);

            // result
            intensityText = (TextView) view.findViewById(R.id.analyzeResultIntensity);
            qualityText = (TextView) view.findViewById(R.id.analyzeResultQuality);
            distanceText = (TextView) view.findViewById(R.id.analyzeResultDistance);

            windowSizeAdapter = new WindowSizeAdapter(getActivity());
            windowSizeSpinner = (Spinner) view.findViewById(R.id.analyzeWindowSizeSpinner);
            windowSizeSpinner.setAdapter(windowSizeAdapter);
            // Another window size analyzes the stored sample again; the answer comes back through bindSample.
            windowSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                    // lastIndex is updated before the request, so a repeated callback for the same
                    // position sends nothing; the request keeps the current range, length and
                    // velocity and changes only the window size.
                    pendingIndex = position;
                    if (pendingIndex != lastIndex) {
                        lastIndex = pendingIndex;
                        AppGlobals.getInstance().getActivity().requestCorrelationSample(new CorrelationSample(workingSample.m_nId,
                                workingSample.m_nAnalyzeF1, workingSample.m_nAnalyzeF2, windowSizeAdapter.getWindowSize(position),
                                workingSample.m_nLength, workingSample.m_cVelocity.getValue(), false));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch(Throwable thr){ AppGlobals.logError(thr); }
    }
}
