package com.zentarix.client;

/**
 * Resource ids by name; each field reads the R value of the resource its callers use it as.
 * Not final, like ResourceIds: callers read the value at run time.
 */
public final class ColorIds {
    public static int viewfinderMask = R.color.viewfinder_mask;
    public static int contentBackground = R.attr.contentBackground;
    public static int exportStatusError = R.color.exportStatusError;
    public static int exportStatusPending = R.color.exportStatusPending;
    public static int exportStatusReady = R.color.exportStatusReady;
    public static int featureIconBorderDark = R.color.featureIconBorderDark;
    public static int featureIconBorderLight = R.color.featureIconBorderLight;
    public static int featureIconDark = R.color.featureIconDark;
    public static int featureIconLight = R.color.featureIconLight;
    public static int stateBodyImageDark = R.color.stateBodyImageDark;
    public static int stateBodyImageLight = R.color.stateBodyImageLight;
    public static int systemBarBackground = R.color.systemBarBackground;

    private ColorIds() {
    }
}
