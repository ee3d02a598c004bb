/*
 * Runs the distance measurement on the map. Tapping the sight image drops a point at the map
 * location under it, undo removes the last point, and back closes the measurement.
 * MeasurePresenter holds the points and lines. Each change to the points calls drawPoints here,
 * which removes the old markers and lines from the MapController and draws a marker for every
 * point and a blue line between each consecutive pair. It then passes the new lines to
 * presenter.updateLines, which computes the total and sends it back through showDistance. model is
 * set only by newInstance.
 */
package com.pelvevex.measure;

import android.app.Fragment;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltevo.f.model.PipeLine;
import com.teltevo.f.session.GeoPoint;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.pelvevex.globals.enums.DistanceUnit;
import com.pelvevex.map.MapController;
import com.pelvevex.map.items.MapItemType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class DistanceMeasureFragment extends Fragment
        implements View.OnClickListener, MeasureView {

    /**
     * Set only by newInstance; a fragment made through the empty constructor has a null model, and
     * map calls then throw and are logged.
     */
    private MapController model = null;
    private MeasurePresenter presenter = null;

    private View backButton;
    private View undoButton;
    private View sightButton;

    private TextView valueView;

    public DistanceMeasureFragment() {
        // Required empty public constructor
    }

    public static DistanceMeasureFragment newInstance(MapController mapView) {
        DistanceMeasureFragment fragment = new DistanceMeasureFragment();

        fragment.model = mapView;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is made before the view exists, so clicks wired in onViewCreated always
        // find it.
        presenter = new MeasurePresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_distance_measurement, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {

            backButton = view.findViewById(R.id.buttonDistMeasureBack);
            undoButton = view.findViewById(R.id.buttonDistMeasureUndo);
            sightButton = view.findViewById(R.id.imageViewDistMeasureSight);

            valueView = (TextView) view.findViewById(R.id.textViewDistMeasureValue);

            backButton.setOnClickListener(this);
            undoButton.setOnClickListener(this);
            sightButton.setOnClickListener(this);

        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public void showDistance(double value, DistanceUnit unit) {

        try {

            // The raw total from updateLines is scaled by the unit's multiplier; with a multiplier
            // of 1 and a value of 1234.567, the text is "1234.57" followed by the unit title. The
            // default locale picks the decimal separator, so some locales show a comma.
            double displayValue = unit.multiplier * value;

            String displayUnit = getString(unit.titleRes);

            valueView.setText(String.format(Locale.getDefault(),
                    "%.2f %s", displayValue, displayUnit));

        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public void setLayerState(int layerTitle, boolean turnOn, boolean saveOperation) {

    }

    @Override
    public void setLayerStateByName(String layerName, boolean turnOn, boolean saveOperation) {

    }

    @Override
    public void drawPoints(List<GeoPoint> points) {

        try {

            AppState state = AppGlobals.getInstance().getState();
            // The previous lines are fetched before redrawing so redrawMeasure can take them off
            // the map.
            Collection<PipeLine> measureLines = presenter.getLines();

            redrawMeasure(points, measureLines);

            if (measureLines != null) {
                // This clears the presenter's own collection, since getLines returns its field,
                // and the loop below refills the same object.
                measureLines.clear();
            }

            // Point i (for i > 0) is joined to point i-1, so three points give two lines. Both
            // ends go through state.fromMapPoint.
            for (int i = 0; i < points.size(); i++) {

                GeoPoint point0 = state.fromMapPoint(points.get(i));

                model.putItem(new MeasurePointItem(point0), true);

                if (i > 0) {
                    GeoPoint point1 = state.fromMapPoint(points.get(i - 1));

                    PipeLine line = new PipeLine();
                    line.m_nY1 = point0.m_nLatitude;
                    line.m_nX1 = point0.m_nLongitude;
                    line.m_nY2 = point1.m_nLatitude;
                    line.m_nX2 = point1.m_nLongitude;

                    // The line is drawn in blue at width 12.
                    model.addShapeWithOptions(line, "#0000DD", 12.0, false);

                    // A new list is made only when the presenter had none yet, which is before the
                    // first line exists.
                    if (measureLines == null) {
                        measureLines = new ArrayList<>();
                    }

                    measureLines.add(line);
                }
            }

            // With zero or one point no line is added, so the total shown is 0; with three points
            // it is the sum of the two segment lengths.
            presenter.updateLines(measureLines);

        } catch (Throwable t) {
            AppGlobals.logError(t);
        }

    }

    @Override
    public void redrawMeasure(List<GeoPoint> points, Collection<PipeLine> measureLines) {

        try {

            // All POINT-type items are removed, which includes every MeasurePointItem, before the
            // markers are redrawn.
            model.removeLayers(new MapItemType[]{MapItemType.POINT});

            if (measureLines != null && !measureLines.isEmpty()) {
                for (PipeLine line : measureLines) {

                    model.removePipeline(line);
                }
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public Object getSelection() {
        return presenter;
    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean isShown() {
        return isVisible();
    }

    @Override
    public boolean isChecked() {
        // Back handling: onBackPressed closes the measurement and returns false; true is returned
        // only when there is no presenter or the call throws.
        boolean canEndMeasure = true;

        try {

            if (presenter != null) {
                canEndMeasure = presenter.onBackPressed();
            }

        } catch (Throwable t) {
            AppGlobals.logError(t);
        }

        return canEndMeasure;
    }

    @Override
    public int count() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        try {

            switch (view.getId()) {

                case R.id.buttonDistMeasureBack: {

                    presenter.closeMeasure();
                }
                break;

                case R.id.buttonDistMeasureUndo: {

                    presenter.undoLastPoint();
                }
                break;

                case R.id.imageViewDistMeasureSight: {

                    Rect sightRect = new Rect();
                    sightButton.getGlobalVisibleRect(sightRect);

                    // The sight point is the horizontal centre of the image's top edge in screen
                    // pixels; a visible rect from (100,400) to (160,460) gives (130,400), which
                    // model.toLatLng turns into a map position.
                    Point sightPoint = new Point(sightRect.centerX(), sightRect.top);
                    GeoPoint sightPos = model.toLatLng(sightPoint);

                    presenter.addPoint(sightPos);
                }
                break;
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }
}
