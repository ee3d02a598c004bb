/*
 * Holds the ordered measurement points and the lines between them, and leaves the drawing to the
 * view. addPoint and undoLastPoint change the point list and call view.drawPoints. drawPoints
 * builds the lines and calls updateLines, which sums GeoPoint.distFrom over them and shows the
 * total in AppState's distance unit. closeMeasure clears the drawing through clearAll, then asks
 * the main activity to close the measurement; onBackPressed does the same and returns false.
 */
package com.pelvevex.measure;

import com.teltevo.f.model.PipeLine;
import com.teltevo.f.session.GeoPoint;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.globals.AppState;
import com.pelvevex.globals.MainController;
import com.pelvevex.globals.enums.DistanceUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MeasurePresenter {

    private MeasureView view = null;

    /**
     * Null until the first addPoint; clearAll sets it back to null.
     */
    private List<GeoPoint> measurePoints = null;
    private Collection<PipeLine> measureLines = null;

    public MeasurePresenter(MeasureView view) {

        try {

            this.view = view;

        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    public int clearAll() {
        int error = 0;

        try {

            // The drawn markers and lines are removed while their references are still held, and
            // only then is the point list dropped.
            view.redrawMeasure(measurePoints, measureLines);

            measurePoints = null;

        } catch (Throwable t) {
            AppGlobals.logError(t);
        }

        return error;
    }

    public void addPoint(GeoPoint point) {
        try {

            if (measurePoints == null) {
                measurePoints = new ArrayList<>();
            }

            measurePoints.add(point);

            view.drawPoints(measurePoints);

        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    public void updateLines(Collection<PipeLine> lines) {

        try {

            AppState state = AppGlobals.getInstance().getState();
            DistanceUnit currentAreaUnit = state.getDistanceUnit();

            measureLines = lines;

            // For points A, B and C, drawPoints makes the lines B–A and C–B, so d = distFrom(A,B)
            // + distFrom(B,C); a null or empty collection gives 0.
            double d = 0;
            if (measureLines != null) {
                for (PipeLine line : measureLines) {

                    double step = GeoPoint.distFrom(line.m_nY1, line.m_nX1, line.m_nY2, line.m_nX2);

                    d += step;
                }
            }

            view.showDistance(d, currentAreaUnit);

        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    public void undoLastPoint() {

        try {

            if (measurePoints != null &&
                    measurePoints.size() > 0) {

                // Removes the most recent point and redraws; an empty or missing list makes this a
                // no-op.
                measurePoints.remove(measurePoints.size() - 1);

                view.drawPoints(measurePoints);
            }

        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    public void closeMeasure() {

        try {

            MainController mapView = AppGlobals.getInstance().getActivity();

            // The graphics are cleared before the activity closes the measurement; if getActivity
            // returns null, the close call throws and is only logged.
            clearAll();

            mapView.closeDistanceMeasure();

        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    public Collection<PipeLine> getLines() {

        return measureLines;
    }

    public boolean onBackPressed() {

        try {

            closeMeasure();

        } catch (Throwable t) {
            AppGlobals.logError(t);
        }

        // Always returns false, after trying to close the measurement.
        return false;
    }
}
