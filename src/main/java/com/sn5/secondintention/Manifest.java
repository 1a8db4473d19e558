/*
 * Holds one permission name string as a constant inside a nested class, with no other behavior.
 */
package com.sn5.secondintention;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "com.sn5.secondintention.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
