/*
 * Holds one GPS fix (longitude, latitude, accuracy and sample time) and provides static
 * great-circle distance helpers plus a conversion from meters to degree offsets. Both distFrom
 * overloads use the same haversine formula on a 6371000 m sphere. getDistanceInMeter calls the
 * four-number overload to measure a tiny degree step and then scales it. Equality and hashing use
 * only latitude and longitude.
 */
package com.teltevo.f.session;

import com.teltevo.ValueHolder;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Objects;

public class GeoPoint implements Serializable {
	public double	m_nLongitude;
	public double	m_nLatitude;
	public long		m_nGpsTimeOfSample;
	public float	m_nGPSAccuracy;

	/**
	 * Unset point: longitude and latitude -1, accuracy -1, time 0.
	 */
	public GeoPoint() {
		this(-1d, -1d, -1f, 0);
	}

	@JsonIgnore
	public GeoPoint(double nLongitude, double nLatitude) {
		this(nLongitude, nLatitude, -1f, 0);
	}

	@JsonIgnore
	public GeoPoint(double nLongitude, double nLatitude, float nGPSAccuracy, long nGpsTimeOfSample) {
		m_nLongitude = nLongitude;
		m_nLatitude = nLatitude;
		m_nGPSAccuracy = nGPSAccuracy;
		m_nGpsTimeOfSample = nGpsTimeOfSample;
	}

	@JsonIgnore
	public GeoPoint(GeoPoint cLoc) {
		this(cLoc.m_nLongitude, cLoc.m_nLatitude, cLoc.m_nGPSAccuracy, cLoc.m_nGpsTimeOfSample);
	}

	// convert degree to radians
	@JsonIgnore
	private static double convertToRadians(double degrees) {
		return degrees * (Math.PI / 180);
	}

	@JsonIgnore
	public static double distFrom(double lat1,
								  double lng1,
								  double lat2,
								  double lng2) {
		// Example: lat1 0, lat2 1, same longitude gives dlat ≈ 0.017453 rad, a ≈ 0.0000762, c ≈
		// 0.017453, so about 111195 m. The result is narrowed to float before it is returned.
		double dlat = convertToRadians(lat2 - lat1);
		double dlng = convertToRadians(lng2 - lng1);

		double sindlat = Math.sin(dlat / 2);
		double sindlng = Math.sin(dlng / 2);

		double a = sindlat * sindlat + Math.cos(convertToRadians(lat1)) * Math.cos(convertToRadians(lat2)) * sindlng * sindlng;

		// earth's radius
		double radiusE = 6371000;

		// great circle distance
		double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

		float dist = (float) (radiusE * c);

		return dist;
	}

	@JsonIgnore
	public static double distFrom(GeoPoint p1, GeoPoint p2) {
		float dist = -1;

		// If either point is null, the method returns -1 instead of a distance.
		if(p1 == null  || p2 == null)
			return dist;

		double lat1 = p1.m_nLatitude;
		double lng1 = p1.m_nLongitude;

		double lat2 = p2.m_nLatitude;
		double lng2 = p2.m_nLongitude;

		double dlat = convertToRadians(lat2 - lat1);
		double dlng = convertToRadians(lng2 - lng1);

		double sindlat = Math.sin(dlat / 2);
		double sindlng = Math.sin(dlng / 2);

		double a = sindlat * sindlat + Math.cos(convertToRadians(lat1)) * Math.cos(convertToRadians(lat2)) * sindlng * sindlng;

		// earth's radius
		double radiusE = 6371000;

		// great circle distance
		double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

		dist = (float) (radiusE * c);

		return dist;
	}

	@JsonIgnore
	public int getLngLat(
			final double				nMeterToDiff,
			final ValueHolder<Double>	nLongitudeDiff,
			final ValueHolder<Double>	nLatitudeDiff) {
		int nStatus = 0;
		double nLatToLngFactor, nLngToLatFactor;

		getDistanceInMeter(m_nLongitude, m_nLatitude, nMeterToDiff, nLongitudeDiff, nLatitudeDiff);

		nLatToLngFactor = m_nLongitude / nLongitudeDiff.value;
		nLngToLatFactor = m_nLatitude / nLatitudeDiff.value;

		nLongitudeDiff.value = nLatToLngFactor;
		nLatitudeDiff.value = nLngToLatFactor;

		return nStatus;
	}

	@JsonIgnore
	public static int getDistanceInMeter(
			final double				nLongitude,
			final double				nLatitude,
			final double				nMeterDist,
			final ValueHolder<Double>	nDiffX,
			final ValueHolder<Double>	nDiffY) {

		int nStatus = 0;
		double x0 = nLongitude;
		double y0 = nLatitude;
		double meters = nMeterDist;
		// A 0.00001 degree step spans about 1.112 m along latitude anywhere, and about 1.112 m
		// times cos(latitude) along longitude.
		double diff = 0.00001;
		double nX = 0, nY = 0;

		// meters covered by a small step in latitude and in longitude
		nX = GeoPoint.distFrom(y0, x0, y0 + diff, x0);
		nY = GeoPoint.distFrom(y0, x0, y0, x0 + diff);

		// Example: 100 m gives nDiffY ≈ 0.00001 × 100 / 1.112 ≈ 0.0009 degrees. At latitude 60 the
		// longitude step is about 0.556 m, so nDiffX ≈ 0.0018. nX feeds the latitude result and nY
		// the longitude one.
		nDiffY.value = diff * meters / nX;
		nDiffX.value = diff * meters / nY;

		return nStatus;
	}

	@Override
	@JsonIgnore
	public boolean equals(Object obj) {
		// The same instance returns true through Object.equals. Otherwise only latitude and
		// longitude are compared with ==, and a non-GeoPoint gives false.
		boolean bIsEquals = super.equals(obj);

		if(bIsEquals)
			return bIsEquals;

		try {
			if(obj instanceof GeoPoint) {
				GeoPoint cOtherLocation = (GeoPoint)obj;

				bIsEquals = (cOtherLocation.m_nLatitude == m_nLatitude);
				bIsEquals = bIsEquals && (cOtherLocation.m_nLongitude == m_nLongitude);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return bIsEquals;
	}

	@JsonIgnore
	@Override public int hashCode() {
		// Hashes the same two fields that equals compares.
		return Objects.hash(m_nLatitude, m_nLongitude);
	}
}
