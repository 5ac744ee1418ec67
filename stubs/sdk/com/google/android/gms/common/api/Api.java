// Stand-in for Google Play services' client APIs (a device service, not rebuilt): an API a
// GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api<O> {
}
