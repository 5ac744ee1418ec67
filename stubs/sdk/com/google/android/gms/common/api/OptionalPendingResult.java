// Stand-in for Google Play services' client APIs (a device service, not rebuilt): a result that may be
// ready at once.
package com.google.android.gms.common.api;

public class OptionalPendingResult<R> {
    private final R result;

    public OptionalPendingResult(R result) {
        this.result = result;
    }

    public boolean isDone() {
        return result != null;
    }
}
