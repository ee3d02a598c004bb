/*
 * Enumerates location back ends, each with a display label returned by toString.
 */
package com.rentatro.location;

public enum LocationProvider {

    ANDROID("Android"),
    GOOGLE("Google"),
    GNSS_R1("GNSS R1");

    private String label;

    LocationProvider(String _label) {
        label = _label;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Maps an ordinal back to its constant; any unmatched value, such as 7 or -1, yields GOOGLE.
     */
    public static LocationProvider fromOrdinal(int _id) {
        LocationProvider result = GOOGLE;
        for (LocationProvider provider : LocationProvider.values()) {
            if (provider.ordinal() == _id) {
                result = provider;
                break;
            }
        }

        return result;
    }
}
