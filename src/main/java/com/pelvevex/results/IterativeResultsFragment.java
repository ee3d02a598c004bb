/*
 * Shows one correlation record as a graph of its byte samples plus intensity, quality and distance
 * text, with the distance converted into the unit held in the app state. onCreateView inflates the
 * layout, and onViewCreated looks up the views and wires the close icon. showResult and
 * clearResults need those view fields, so calling them earlier throws on null, and the exception
 * is caught and logged. clearResults empties the graph and all three texts. Tapping the close icon
 * asks the activity to hide the correlation results.
 */
package com.pelvevex.results;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltevo.f.session.CorrelationRecord;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.enums.DistanceUnit;
import com.pelvevex.views.GraphView;

import java.util.Locale;

public class IterativeResultsFragment extends Fragment implements OnClickListener {
	
	
	private ImageView closeButton;
	
	private GraphView graphView;
	
	private TextView intensityView;
	
	private TextView qualityView;
	
	private TextView distanceView;
	
	
	public static IterativeResultsFragment newInstance(){
		return new IterativeResultsFragment();
	}
	
	
	public void clearResults(){
		try {
			graphView.setValues(new float[0]);
			intensityView.setText("");
			qualityView.setText("");
			distanceView.setText("");
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		
		// This base result, which is null for a plain Fragment, is only returned if inflation
		// throws.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		try {
			view = inflater.inflate(R.layout.fragment_iterative_results, 
					container, false);
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	
		try {
			closeButton = (ImageView)view.findViewById(
					R.id.imageViewCloseIterativeResultsPager);
			graphView = (GraphView)view.findViewById(
					R.id.iterativeResultGraph);
			intensityView = (TextView)view.findViewById(
					R.id.iterativeResultIntensity);
			qualityView = (TextView)view.findViewById(
					R.id.iterativeResultQuality);
			distanceView = (TextView)view.findViewById(
					R.id.iterativeResultDistance);
			
			closeButton.setOnClickListener(this);
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}
	
	
	public void showResult(CorrelationRecord record, String user){
		try {
			
			final DistanceUnit unit = AppGlobals.getInstance().getState().getDistanceUnit();
			final String lengthUnits = getString(unit.titleRes);
			// The record's distance for this user is treated as meters and converted into the
			// chosen unit.
			final double length = unit.convertFromMeters(record.getDistanceFromUser(user));
			
			float[] values;
			final byte[] data = record.m_cGraph;
			
			// A record without graph bytes hides the graph rather than drawing an empty one, and
			// the three text fields are still filled.
			if(data == null){
				graphView.setVisibility(View.GONE);
			}
			else{
				values = new float[data.length];
				
				for(int i=0; i<data.length; i++){
					// Each signed byte is divided by 127, so 127 gives 1.0, 64 gives about 0.504
					// and -128 gives about -1.008, keeping values near [-1, 1].
					values[i] = ((float)data[i]) / 127.0f;
				}
				
				graphView.setValues(values);
				graphView.setVisibility(View.VISIBLE);
			}
			
			intensityView.setText(String.format(Locale.getDefault(), "%.2f", 
					record.m_nIntensity));
			
			qualityView.setText(String.format(Locale.getDefault(), "%.2f", 
					record.m_nQuality));
			
			// For example, 3.14159 is shown as "3.14 [" followed by the unit title, and the
			// decimal separator follows the default locale.
			distanceView.setText(String.format(Locale.getDefault(), 
					"%.2f [%s]", length, lengthUnits));
			
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}
	

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			// Only the close icon is given this listener, in onViewCreated.
			case R.id.imageViewCloseIterativeResultsPager:
				AppGlobals.getInstance().getActivity().hideCorrelationResults();
				break;

			default:
				break;
			}
		} catch (Throwable e) {
			AppGlobals.logError(e);
		}
	}

}
