// Stand-in for Google Play services' LocationServices (obfuscated com.google.android.gms.location.e):
// a = the API a GoogleApiClient is built with, b = the FusedLocationProviderApi.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class e {
    public static final Api a = new Api("LocationServices.API");
    public static final FusedLocationProviderApi b = new FusedLocationProviderApi();

    private e() {
    }
}
