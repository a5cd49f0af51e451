package com.zentarix.client.simpleui;

import app.simpleui.R;

/**
 * Resource ids by name; each field reads the R value of the resource its callers use it as.
 * Not final, like ResourceIds: callers read the value at run time.
 */
public final class SimpleUiLayouts {
    /** The six code cells (otp1..otp6), the layout CodeWidget inflates too. */
    public static int enterCodeWidget = R.layout.code_widget;

    private SimpleUiLayouts() {
    }
}
