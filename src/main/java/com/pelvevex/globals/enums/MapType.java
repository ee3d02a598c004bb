package com.pelvevex.globals.enums;

import com.pelvevex.R;

/**
 * Map types
 */
public enum MapType {

    /**
     * fromOrdinal depends on declaration order, so reordering these constants changes which type
     * an ordinal yields.
     */
    GoogleMap(R.id.GoogleMapRButton),
    AMap(R.id.AMapRButton);

    private int buttonId;

    /**
     * Constructor
     */
    MapType(int buttonId) {
        this.buttonId = buttonId;
    }

    /**
     * Factory from button id
     * @return map type
     */
    public static MapType fromButtonId(int buttonId) {
        // An unknown button id falls back to GoogleMap.
        MapType result  = GoogleMap;
        for (MapType mapType : MapType.values()) {
            if (mapType.getButtonId() == buttonId) {
                result = mapType;
                break;
            }
        }
        return result;
    }

    /**
     * Factory from ordinal
     * @return map type
     */
    public static MapType fromOrdinal(int ordinal) {
        // An ordinal outside the declared range falls back to GoogleMap.
        MapType result  = GoogleMap;
        for (MapType mapType : MapType.values()) {
            if (mapType.ordinal() == ordinal) {
                result = mapType;
                break;
            }
        }
        return result;
    }

    /**
     * Getter for the button id
     * @return button id
     */
    public int getButtonId() {
        return buttonId;
    }
}
