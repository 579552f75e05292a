/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.velrator.rotodoodle;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.velrator.rotodoodle.permission.C2D_MESSAGE";
    }
}
