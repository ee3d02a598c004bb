/*
 * Three tracking modes, ranging from automatic to fully manual.
 */
package com.pelvevex.main;

public enum TrackingMode {
    AUTO,
    MANUAL_WAIT_TO_POSITION,
    MANUAL
}
