package com.zentarix.client.simpleui;

import app.simpleui.R;

/**
 * Resource ids by name; each field reads the R value of the resource its callers use it as.
 * Not final, like ResourceIds: callers read the value at run time.
 */
public final class SimpleUiIds {
    public static int otp1 = R.id.otp1;
    public static int otp2 = R.id.otp2;
    public static int otp3 = R.id.otp3;
    public static int otp4 = R.id.otp4;
    public static int otp5 = R.id.otp5;
    public static int otp6 = R.id.otp6;

    private SimpleUiIds() {
    }
}
