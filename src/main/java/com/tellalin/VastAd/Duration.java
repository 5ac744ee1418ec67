/*
 * Represents a whole number of seconds, built through factory methods whose arithmetic returns new
 * instances rather than changing the receiver. Unit conversions multiply without overflow checks,
 * except toMillis, which goes through multiplyExact.
 */
package com.tellalin.VastAd;

/**
 * <p>
 * Duration class holds a length of time in seconds, such as ad video time.
 */
public final class Duration {
    public static final Duration ZERO = new Duration();

    long durationInSec = 0L;


    private Duration() {
    }

    private Duration(long durationInSec) {
        this.durationInSec = durationInSec;
    }

    /**
     * Skips the division check when both magnitudes are below 2^31, since their product then fits
     * in a long. Math.abs(Long.MIN_VALUE) stays negative, so that value always takes the checked
     * path. Example: 5 times 1000 gives 5000, while Long.MAX_VALUE times 1000 fails the r / y test
     * and throws ArithmeticException.
     */
    public static long multiplyExact(long x, long y) {
        long r = x * y;
        long ax = Math.abs(x);
        long ay = Math.abs(y);
        if (((ax | ay) >>> 31 != 0)) {
            // Some bits greater than 2^31 that might cause overflow
            // Check the result using the divide operator
            // and check for the special case of Long.MIN_VALUE * -1
            if (((y != 0) && (r / y != x)) ||
                    (x == Long.MIN_VALUE && y == -1)) {
                throw new ArithmeticException("long overflow");
            }
        }
        return r;
    }

    /**
     * ofHours(2L) gives 7200 seconds, and a null argument throws NullPointerException on unboxing.
     */
    public static Duration ofHours(Long hours) {
        return new Duration(hours * 60 * 60);
    }

    public static Duration ofMinutes(Long minutes) {
        return new Duration(minutes * 60);
    }

    public static Duration ofSeconds(Long seconds) {
        return new Duration(seconds);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        Duration duration = (Duration) obj;

        return durationInSec == duration.durationInSec;
    }

    public long getSeconds() {
        return durationInSec;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32, matching Long.hashCode, so equal durations hash
        // alike.
        return (int) (durationInSec ^ (durationInSec >>> 32));
    }

    public Duration plusMinutes(Long additional) {
        return new Duration(durationInSec + additional * 60);
    }

    public Duration plusSeconds(Long additional) {
        return new Duration(durationInSec + additional);
    }

    public long toMillis() {
        return multiplyExact(durationInSec, 1000);
    }

    @Override
    public String toString() {
        return "Duration{" +
                "durationInSec=" + durationInSec +
                '}';
    }
}
