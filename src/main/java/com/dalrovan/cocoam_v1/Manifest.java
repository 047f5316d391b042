/*
 * Declares one constant, the name of a custom C2D_MESSAGE permission.
 */
package com.dalrovan.cocoam_v1;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.cocoa.cocoa_18338_57a16f55bb830.permission.C2D_MESSAGE";
    }
}
