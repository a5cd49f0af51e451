package com.zentarix.client;

/**
 * Resource ids by name; each field reads the R value of the resource its callers use it as.
 * Not final, like ResourceIds: callers read the value at run time.
 */
public final class BoolIds {
    public static int eventContextMenu = R.menu.event_context_menu;
    public static int debugSettingsMenu = R.menu.debug_settings_menu;
    public static int defaultLayoutMenu = R.menu.default_layout_menu;
    public static int eventsMenuRes = R.menu.events_menu_res;
    public static int exportedRecordMenu = R.menu.exported_record_menu;
    public static int irLedSettingsMenu = R.menu.ir_led_settings_menu;
    public static int layoutMenu = R.menu.layout_menu;
    public static int menuSave = R.menu.menu_save;
    public static int osdPositioningMenu = R.menu.osd_positioning_menu;

    private BoolIds() {
    }
}
