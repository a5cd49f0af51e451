package com.zentarix.client;

/**
 * Resource ids by name; each field reads the R value of the resource its callers use it as.
 * Not final, like ResourceIds: callers read the value at run time.
 */
public final class DrawableIds {
    public static int buttonBarItemSize = R.dimen.buttonBarItemSize;
    public static int buttonHeightLandscape = R.dimen.buttonHeightLandscape;
    public static int buttonHeightPortrait = R.dimen.buttonHeightPortrait;
    public static int calendarCellMaxSize = R.dimen.calendarCellMaxSize;
    public static int d16dp = R.dimen.d16dp;
    public static int snackbarMargin = R.dimen.snackbar_margin;
    public static int snackbarMarginCompact = R.dimen.snackbar_margin_compact;
    public static int viewfinderTextSize = R.dimen.viewfinder_text_size;
    public static int viewfinderTextOffset = R.dimen.viewfinder_text_offset;
    public static int viewfinderCornerLength = R.dimen.viewfinder_corner_length;
    public static int viewfinderBorderWidth = R.dimen.viewfinder_border_width;
    public static int id_ic_notification = R.drawable.ic_notification;
    public static int img_android_phone_choose_cable = R.drawable.img_android_phone_choose_cable;
    public static int img_camera_choose_cable = R.drawable.img_camera_choose_cable;
    public static int overlayTextMinGap = R.dimen.overlayTextMinGap;

    private DrawableIds() {
    }
}
