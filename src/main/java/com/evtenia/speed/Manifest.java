/*
 * Exposes one permission-name string constant inside a nested static permission class.
 */
package com.evtenia.speed;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.nordedex.hrithikracing.permission.C2D_MESSAGE";
    }
}
