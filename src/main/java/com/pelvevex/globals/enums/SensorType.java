/*
 * Maps each sensor kind in the app to the library's sensor type, a launcher icon and the radio
 * button that selects it. A checked radio button id or a library value is turned back into the app
 * constant through a linear search over values().
 */
package com.pelvevex.globals.enums;

import com.pelvevex.R;

public enum SensorType {
    ACCELEROMETER(com.teltevo.config.SampleEnums.SensorType.ACCELEROMETER, R.mipmap.ic_sensor_type_accelerometer, R.id.radioButtonAccelerometer),
    LISTENING_STICK(com.teltevo.config.SampleEnums.SensorType.LISTENING_STICK, R.mipmap.ic_sensor_type_listening_stick, R.id.radioButtonListeningStick),
    GROUND(com.teltevo.config.SampleEnums.SensorType.GROUND, R.mipmap.ic_sensor_type_ground, R.id.radioButtonGroundSensor),
    WALL(com.teltevo.config.SampleEnums.SensorType.WALL, R.mipmap.ic_sensor_type_wall, R.id.radioButtonWallSensor),
    HYDROPHONE(com.teltevo.config.SampleEnums.SensorType.HYDROPHONE, R.mipmap.ic_sensor_type_hydrophone, R.id.radioButtonHydrophone);

    private int iconRes;
    private int buttonId;
    /**
     * Public so callers can pass the library value straight to library code without a getter.
     */
    public com.teltevo.config.SampleEnums.SensorType sensorType;

    /**
     * Constructor
     */
     SensorType(com.teltevo.config.SampleEnums.SensorType sensorType, int iconRes, int buttonId) {
        this.sensorType = sensorType;
        this.iconRes = iconRes;
        this.buttonId = buttonId;
    }

    /**
     * Factory from button id
     * @return sensor type
     */
    public static SensorType fromButtonId(int buttonId) {
        // An id that matches no radio button, such as View.NO_ID, falls back to ACCELEROMETER.
        SensorType result  = ACCELEROMETER;
        for (SensorType segment : SensorType.values()) {
            if (segment.buttonId == buttonId) {
                result = segment;
                break;
            }
        }
        return result;
    }

    /**
     * Factory from the library sensor type
     * @return sensor type
     */
    public static SensorType fromSensorType(com.teltevo.config.SampleEnums.SensorType sensorType) {
        SensorType result  = ACCELEROMETER;
        for (SensorType segment : SensorType.values()) {
            // Reference comparison is enough because both sides are enum constants; null or an
            // unmatched library value leaves ACCELEROMETER.
            if (segment.sensorType == sensorType) {
                result = segment;
                break;
            }
        }
        return result;
    }

    /**
     * Getter for button id
     * @return resource id
     */
    public int getButtonId() {
        return buttonId;
    }
}
