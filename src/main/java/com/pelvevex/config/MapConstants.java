/*
 * Fixes the app-wide map provider, location source, coordinate system and diameter and distance
 * units as static final constants.
 */
package com.pelvevex.config;

import com.pelvevex.globals.enums.DiameterUnit;
import com.pelvevex.globals.enums.DistanceUnit;
import com.pelvevex.globals.enums.MapType;
import com.rentatro.location.LocationProvider;
import com.teltevo.coordinate.CoordinateSystem;

/**
 * Base application constants
 */
public abstract class MapConstants {

    public static final MapType MAP_PROVIDER = MapType.GoogleMap;

    public static final LocationProvider COORDINATE_SOURCE = LocationProvider.GOOGLE;

    public static final CoordinateSystem COORDINATE_SYSTEM = CoordinateSystem.WGS84;

    public static final DiameterUnit DIAMETER_UNIT = DiameterUnit.INCH;

    public static final DistanceUnit DISTANCE_UNIT = DistanceUnit.METER;
}
