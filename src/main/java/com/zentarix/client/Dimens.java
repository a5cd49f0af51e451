package com.zentarix.client;

/**
 * Resource ids by name; each field reads the R value of the resource its callers use it as.
 * Not final, like ResourceIds: callers read the value at run time.
 */
public final class Dimens {
    public static int event_bar_add_size = R.dimen.event_bar_add_size;
    public static int event_bar_size = R.dimen.event_bar_size;
    public static int rosterItemSpacing = R.dimen.rosterItemSpacing;

    private Dimens() {
    }
}
