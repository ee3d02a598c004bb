/*
 * Defines what MeasurePresenter needs from the screen: show the total distance, draw the points
 * with lines between them, and remove what was drawn.
 */
package com.pelvevex.measure;

import com.teltevo.f.model.PipeLine;
import com.teltevo.f.session.GeoPoint;
import com.pelvevex.globals.DialogCallbacks;
import com.pelvevex.globals.enums.DistanceUnit;

import java.util.Collection;
import java.util.List;

public interface MeasureView extends DialogCallbacks {

    /**
     * The value comes in base units and the implementation scales it by unit.multiplier for
     * display.
     */
    void showDistance(double meters, DistanceUnit unit);

    void drawPoints(List<GeoPoint> points);

    void redrawMeasure(List<GeoPoint> points, Collection<PipeLine> measureLines);

}
