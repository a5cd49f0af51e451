package com.zentarix.client;

/**
 * Resource ids by name; each field reads the R value of the resource its callers use it as.
 * Not final, like ResourceIds: callers read the value at run time.
 */
public final class MenuIds {
    public static int checkedIconTint = R.attr.checkedRowIconTint;
    public static int edit_camera_layout_menu = R.menu.edit_camera_layout_menu;
    public static int exportStatusBarColor = R.attr.exportStatusBarColor;
    public static int exportToolbarColor = R.attr.exportToolbarColor;
    public static int fullscreenTextColor = R.attr.fullscreenTextColor;
    public static int layoutsBackground = R.attr.layoutsBackground;
    public static int listItemBackground = R.attr.listItemBackground;
    public static int viewfinderBorderColor = R.attr.viewfinderBorderColor;
    public static int viewfinderHighlightColor = R.attr.viewfinderHighlightColor;
    public static int eventPreviewBackground = R.attr.eventPreviewBackground;
    public static int tintedImageColor = R.attr.tintedImageColor;
    public static int player = R.menu.player;
    public static int progressBackgroundColor = R.attr.progressBackgroundColor;
    public static int progressColor = R.attr.progressColor;
    public static int textColor = R.attr.textColor;

    private MenuIds() {
    }
}
