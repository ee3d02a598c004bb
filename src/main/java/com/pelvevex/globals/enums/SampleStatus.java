/*
 * Lists the statuses a sample can carry, each with a string resource for its title, and builds the
 * array of titles a user can choose from.
 */
package com.pelvevex.globals.enums;

import com.pelvevex.R;

public enum SampleStatus {

    DETECTED(R.string.sample_status_detected),
    SUSPECTED(R.string.sample_status_suspected),
    CONFIRMED(R.string.sample_status_confirmed),
    NO_LEAK(R.string.sample_status_no_leak),
    INTERFERENCE(R.string.sample_status_interference),
    NEED_ASSISTANCE(R.string.sample_status_assistance),
    EMPTY(R.string.sample_status_empty),
    DELETED(0),
    UNKNOWN(0);

    public int titleRes;

    /**
     * Constructor
     */
    SampleStatus(int titleRes) {
        this.titleRes = titleRes;
    }

    /**
     * Get the list of possible status values
     */
    public static int[] getTitleResIds() {
        // The array is two shorter than the constant list and copies from index 0, so it leaves
        // out the last two, DELETED and UNKNOWN, whose title is 0. This depends on those two
        // constants staying last.
        int[] values = new int [values().length - 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = values()[i].titleRes;
        }
        return values;
    }
}
