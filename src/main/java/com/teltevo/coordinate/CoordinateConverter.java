/*
 * Converts a GeoPoint in place between WGS84, GCJ02 and BD09: each public conversion overwrites
 * the point's fields and returns 0. WGS84 to GCJ02 adds offsets from transformLat/transformLon,
 * and GCJ02 to or from BD09 is a polar shift. The BD09 paths chain through GCJ02, and GCJ02 to
 * WGS84 inverts the forward step by bisection.
 */
package com.teltevo.coordinate;

import com.teltevo.f.session.GeoPoint;

public class CoordinateConverter {

	// Krasovsky ellipsoid: semi-major axis (metres) and eccentricity squared
	public static final double a = 6378245.0;
	public static final double ee = 0.006693421622965943;
	/**
	 * Used only as the multiplier inside the sine and cosine corrections of both BD09 conversions.
	 */
	public static final double x_pi = 52.35987755982988;
	//---------------------------------
	public static int convertBD09toGCJ02(GeoPoint A_tLocation) {
		double x = A_tLocation.m_nLongitude - 0.0065;
		double y = A_tLocation.m_nLatitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		A_tLocation.m_nLongitude = z * Math.cos(theta);
		A_tLocation.m_nLatitude = z * Math.sin(theta);
		return 0;
	}

	////////////////////////////////////
	public static int convertWGS84toBD09(GeoPoint A_tLocation) {
		// GCJ02 must come first, because the BD09 shift is applied to GCJ02 values.
		convertWGS84toGCJ02(A_tLocation);
		return convertGCJ02toBD09(A_tLocation);
	}

	////////////////////////////////////
	public static int convertWGS84toGCJ02(GeoPoint A_tLocation) {
		// Both offsets and radLat are computed from the untouched input, and the fields change
		// only at the end.
		double dLat = transformLat(A_tLocation.m_nLongitude - 105.0, A_tLocation.m_nLatitude - 35.0);
		double dLon = transformLon(A_tLocation.m_nLongitude - 105.0, A_tLocation.m_nLatitude - 35.0);
		double radLat = A_tLocation.m_nLatitude / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1.0 - ee * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Converts metres to degrees: longitude is divided by the parallel radius and latitude by
		// the meridian radius, both built from ee and sin²φ. Near the poles cos φ nears zero and
		// dLon grows without bound.
		dLon = (dLon * 180.0) / ((a / sqrtMagic) * Math.cos(radLat) * Math.PI);
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
		A_tLocation.m_nLongitude += dLon;
		A_tLocation.m_nLatitude += dLat;
		return 0;
	}

	////////////////////////////////////
	public static int convertGCJ02toBD09(GeoPoint A_tLocation) {
		double x = A_tLocation.m_nLongitude, y = A_tLocation.m_nLatitude;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan(y / x) + 0.000003 * Math.cos(x * x_pi);
		A_tLocation.m_nLatitude = z * Math.sin(theta) + 0.006;
		A_tLocation.m_nLongitude = z * Math.cos(theta) + 0.0065;
		return 0;
	}

	////////////////////////////////////
	public static int convertBD09toWGS84(GeoPoint A_tLocation) {
		convertBD09toGCJ02(A_tLocation);
		return convertGCJ02toWGS84(A_tLocation);
	}

	////////////////////////////////////
	public static int convertGCJ02toWGS84(GeoPoint A_tLocation) {
		double dStepMargin = 0.01;
		double dLatUp = A_tLocation.m_nLatitude - dStepMargin;
		double dLonUp = A_tLocation.m_nLongitude - dStepMargin;
		double dLatDown = A_tLocation.m_nLatitude + dStepMargin;
		double dLonDown = A_tLocation.m_nLongitude + dStepMargin;
		double dLat = 0.0;
		double dLon = 0.0;
		for (int i = 0; i < 10000; i++) {
			dLat = (dLatUp + dLatDown) / 2;
			dLon = (dLonUp + dLonDown) / 2;
			GeoPoint tGCJ = gcj_encrypt(dLat, dLon);
			double tempLat = tGCJ.m_nLatitude - A_tLocation.m_nLatitude;
			double tempLon = tGCJ.m_nLongitude - A_tLocation.m_nLongitude;
			if ((Math.abs(tempLat) < 1e-9) && (Math.abs(tempLon) < 1e-9)) {
				break;
			}
			// Up holds the smaller bound. If the encoded latitude is above the target, the
			// midpoint is too far north, so the larger bound drops to it.
			if (tempLat > 0) {
				dLatDown = dLat;
			}
			else {
				dLatUp = dLat;
			}
			if (tempLon > 0) {
				dLonDown = dLon;
			}
			else {
				dLonUp = dLon;
			}
		}
		A_tLocation.m_nLatitude = dLat;
		A_tLocation.m_nLongitude = dLon;

		return 0;
	}

	////////////////////////////////////
	private static GeoPoint gcj_encrypt(double A_nLat, double A_nLon) {
		// Longitude is passed first, the reverse of this method's own parameter order.
		GeoPoint tWGS = new GeoPoint(A_nLon, A_nLat);
		convertWGS84toGCJ02(tWGS);
		return tWGS;
	}

	////////////////////////////////////
	public static double transformLat(double x, double y) {
		double result = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		result += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		result += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		result += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return result;
	}

	////////////////////////////////////
	public static double transformLon(double x, double y) {
		double result = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		result += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		result += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		result += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return result;
	}

}
