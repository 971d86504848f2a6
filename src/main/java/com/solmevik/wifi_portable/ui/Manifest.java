/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.solmevik.wifi_portable.ui;

public final class Manifest {
  public static final class permission {
    /**
     * For c2dm
     */
    public static final String C2D_MESSAGE = "com.solmevik.wifi_portable.ui.permission.C2D_MESSAGE";
  }
}
