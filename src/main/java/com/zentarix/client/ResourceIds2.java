package com.zentarix.client;

/**
 * Resource ids by name; each field reads the R value of the resource its callers use it as.
 * Not final, like ResourceIds: callers read the value at run time.
 */
public final class ResourceIds2 {
    public static int exportStatusError = R.string.exportStatusError;
    public static int exportStatusInProgress = R.string.exportStatusInProgress;
    public static int exportStatusInQueue = R.string.exportStatusInQueue;
    public static int exportStatusReady = R.string.exportStatusReady;
    public static int exportTimeframe = R.string.exportTimeframe;
    public static int exportTimeframeSameDay = R.string.exportTimeframeSameDay;

    private ResourceIds2() {
    }
}
