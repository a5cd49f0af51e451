package com.zentarix.client;

/**
 * Resource ids by name; each field reads the R value of the resource its callers use it as.
 * Not final, like ResourceIds: callers read the value at run time.
 */
public final class AttrIds {
    public static int fadeIn = R.anim.fade_in;
    public static int fadeOut = R.anim.fade_out;
    public static int scheduleAdjustStatusBarColor = R.attr.scheduleAdjustStatusBarColor;
    public static int scheduleAdjustToolbarColor = R.attr.scheduleAdjustToolbarColor;

    private AttrIds() {
    }
}
