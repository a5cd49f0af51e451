package com.zentarix.client;

/**
 * Resource ids by name; each field reads the R value of the resource its callers use it as.
 * Not final, like ResourceIds: callers read the value at run time.
 */
public final class Strings {
    public static int ZENTARIX_CLIENT2_WIZARD_CONNECT_A_CABLE_TEXT = R.string.ZENTARIX_CLIENT2_WIZARD_CONNECT_A_CABLE_TEXT;
    public static int ZENTARIX_CLIENT2_WIZARD_CONNECT_A_CABLE_TITLE = R.string.ZENTARIX_CLIENT2_WIZARD_CONNECT_A_CABLE_TITLE;
    public static int ZENTARIX_COMMON_NEXT = R.string.ZENTARIX_COMMON_NEXT;
    public static int camera_connecting_message = R.string.camera_connecting_message;
    public static int enter_serial_number_title = R.string.enter_serial_number_title;
    public static int wired_camera_negotiation_subtitle = R.string.wired_camera_negotiation_subtitle;

    private Strings() {
    }
}
