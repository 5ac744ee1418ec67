/*
 * Holds a single constant with this package's C2D_MESSAGE permission string.
 */
package com.nordedex.hrithikracing;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.nordedex.hrithikracing.permission.C2D_MESSAGE";
    }
}
