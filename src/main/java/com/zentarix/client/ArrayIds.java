package com.zentarix.client;

/**
 * Resource ids by name; each field reads the R value of the resource its callers use it as.
 * Not final, like ResourceIds: callers read the value at run time.
 */
public final class ArrayIds {
    public static int dailyTips = R.array.daily_tips;

    private ArrayIds() {
    }
}
