package com.zentarix.client;

/**
 * Resource ids of the stream preview, read by the motion settings screen: each field holds the R
 * value of the resource its callers use it as. Not final, like ResourceIds.
 */
public final class StreamInfoItemKt {
    /** The fixed height of a preview that is taller than wide. */
    public static int dimenPreviewHeight = R.dimen.motion_preview_height;

    private StreamInfoItemKt() {
    }
}
