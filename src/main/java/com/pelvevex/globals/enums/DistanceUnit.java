/*
 * Converts distances between meters and a display unit, and gives each unit a string resource for
 * its distance and velocity titles. A stored ordinal is turned back into a unit with fromOrdinal,
 * and values are then scaled by that unit's multiplier in either direction.
 */
package com.pelvevex.globals.enums;

import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;

/**
 * Distance Unit class
 */
public enum DistanceUnit {

    METER(1., R.string.distance_unit_meter, R.string.velocity_meter_per_second),
    FEET(3.2808399, R.string.distance_unit_feet, R.string.velocity_feet_per_second);

    public final int titleRes;
    public final int velocityTitleRes;
    /**
     * Display units per meter: 1 for METER and 3.2808399 for FEET, so convertFromMeters(10) on
     * FEET gives 32.808399.
     */
    public final double multiplier;

    /**
     * Constructor
     */
    DistanceUnit(double factor, int titleRes, int velocityTitleRes) {
        this.multiplier = factor;
        this.titleRes = titleRes;
        this.velocityTitleRes = velocityTitleRes;
    }

    /**
     * Factory from ordinal
     * @return distance unit
     */
    public static DistanceUnit fromOrdinal(int ordinal) {
        // Any ordinal with no matching constant, such as -1 or 2, falls back to METER.
        DistanceUnit result  = METER;
        for (DistanceUnit mapType : DistanceUnit.values()) {
            if (mapType.ordinal() == ordinal) {
                result = mapType;
                break;
            }
        }
        return result;
    }

    /**
     * Convert from meters
     * @return distance
     */
    public double convertFromMeters(double value) {
        double result = 0.;
        try { result = multiplier * value; }
        catch (Throwable e) { AppGlobals.logError(e);}
        return result;
    }

    /**
     * Convert to meters
     * @return distance
     */
    public double convertToMeters(double value) {
        double result = 0.;
        // Inverse of convertFromMeters: on FEET, 100 / 3.2808399 ≈ 30.48 meters; if the division
        // throws, the logged error leaves 0 as the result.
        try { result = value / multiplier; }
        catch (Throwable e) { AppGlobals.logError(e);}
        return result;
    }
}
