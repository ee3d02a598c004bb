/*
 * Links each app mode from the library to the segmented-control button that shows it, and converts
 * in both directions. Modes with no button carry 0 as their segment id.
 */
package com.pelvevex.globals.enums;

import com.teltevo.config.SampleEnums.AppMode;
import com.pelvevex.R;

public enum TestMode {
    NOT_LOGGED_IN(AppMode.NOT_LOGGED_IN, 0),
    IDLE(AppMode.IDLE, 0),
    PIPE_LISTENER(AppMode.PIPE_LISTENER, R.id.segmentedPipe),
    SURVEY_TESTER(AppMode.SURVEY_TESTER, R.id.segmentedSurvey),
    CORRELATION(AppMode.CORRELATION, R.id.segmentedCorrelation);

    int segmentId;
    AppMode state;

    TestMode(AppMode state, int segmentId) {
        this.state = state;
        this.segmentId = segmentId;
    }

    public static TestMode fromSegmentId(int segmentId) {
        // NOT_LOGGED_IN and IDLE both have segment id 0, so fromSegmentId(0) returns
        // NOT_LOGGED_IN, the first match in declaration order; any unknown id also gives
        // NOT_LOGGED_IN.
        TestMode cur  = NOT_LOGGED_IN;
        for (TestMode mode : TestMode.values()) {
            if (mode.getSegmentId() == segmentId) {
                cur = mode;
                break;
            }
        }
        return cur;
    }

    public static TestMode fromState(AppMode state) {
        TestMode result  = NOT_LOGGED_IN;
        // Maps by case rather than by name, so a library mode with no case here lands on default
        // and stays NOT_LOGGED_IN.
        switch (state) {
            case NOT_LOGGED_IN: result = NOT_LOGGED_IN; break;
            case IDLE:          result = IDLE; break;
            case PIPE_LISTENER: result = PIPE_LISTENER; break;
            case SURVEY_TESTER: result = SURVEY_TESTER; break;
            case CORRELATION:   result = CORRELATION; break;
            default: break;
        }
        return result;
    }

    public int getSegmentId() {
        return segmentId;
    }

    public AppMode getState() {
        return state;
    }
}
