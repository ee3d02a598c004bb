// Stand-in for Google Play services' ConnectionResult (obfuscated com.google.android.gms.common.a,
// written a_2 in this source): the result of a failed connection, which the app only logs.
package com.google.android.gms.common;

public final class a_2 {
}
