// Stand-in for the map SDK's com.geo.sdk.util.ErrorReporter: report(error, tag, message) writes the
// error to the log under the tag.
package com.geo.sdk.util;

import android.util.Log;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Throwable error, String tag, String message) {
        Log.e(tag, message, error);
    }
}
