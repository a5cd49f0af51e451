package com.zentarix.client;

/**
 * Resource ids by name; each field reads the R value of the resource its callers use it as.
 * Not final, like ResourceIds: callers read the value at run time.
 */
public final class DimenIds {
    public static int keypadPadding = R.dimen.keypadPadding;
    public static int portraitOnly = R.bool.portraitOnly;

    private DimenIds() {
    }
}
