/*
 * Reverse-geocodes a GeoPoint into at most _items platform Address results and can reorder them by
 * distance from a hint point. initGeocoder must run first; until then lookupAddresses returns 40
 * and leaves the holder untouched. Results come back through the ValueHolder, and the int return
 * is a status where 0 means success.
 */
package com.rentatro.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.teltevo.ValueHolder;
import com.teltevo.config.Constants;
import com.teltevo.f.session.GeoPoint;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddressLookup {

    private Geocoder geocoder = null;

    public final int initGeocoder(Context context) {
        geocoder = new Geocoder(context);
        return 0;
    }

    public int lookupAddresses(GeoPoint _lookupLocation, ValueHolder<List<Address>> _addList, int _items, GeoPoint _hintLocation) {
        int errStatus;
        if (geocoder != null) {
            // Preset to the exception code so any throw from the geocoder or the sort falls
            // through to it; only reaching the end of the try yields 0.
            errStatus = Constants.EC_ExceptionOccur;
            try {
                _addList.value = geocoder.getFromLocation(_lookupLocation.m_nLatitude, _lookupLocation.m_nLongitude, _items);
                if (_hintLocation != null) {
                    // Sorts the returned list in place, nearest first, so the first element is the
                    // address closest to _hintLocation.
                    Collections.sort(_addList.value, new DistanceComparator(_hintLocation));
                }

                errStatus = 0;
            } catch (Throwable t) {
            }
        } else {
            errStatus = 40;
        }

        return errStatus;
    }

    private class DistanceComparator implements Comparator {

        private GeoPoint origin;

        public DistanceComparator(GeoPoint ref) {
            origin = ref;
        }

        /**
         * Orders two addresses by their distFrom distance to origin, so a smaller distance sorts
         * earlier.
         */
        public int compareDistance(Address a1, Address a2) {
            double distance1 = GeoPoint.distFrom(origin.m_nLatitude, origin.m_nLongitude, a1.getLatitude(), a1.getLongitude());
            double distance2 = GeoPoint.distFrom(origin.m_nLatitude, origin.m_nLongitude, a2.getLatitude(), a2.getLongitude());
            return Double.compare(distance1, distance2);
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareDistance((Address) lhs, (Address) rhs);
        }

    }
}
