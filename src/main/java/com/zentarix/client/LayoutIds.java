package com.zentarix.client;

/**
 * Resource ids by name; each field reads the R value of the resource its callers use it as.
 * Not final, like ResourceIds: callers read the value at run time.
 */
public final class LayoutIds {
    public static int FORMAT_LITERALS = R.array.FORMAT_LITERALS;
    public static int activityRecordingSchedule = R.layout.activity_recording_schedule;
    public static int activity_player = R.layout.activity_player;
    public static int appSettingsLayoutId = R.layout.app_settings_layout_id;
    public static int choice_item = R.layout.choice_item;
    public static int cloudPromoTips = R.array.cloudPromoTips;
    public static int eventsAdCards = R.array.eventsAdCards;
    public static int fileSizeUnits = R.array.fileSizeUnits;
    public static int irModeDescriptions = R.array.irModeDescriptions;
    public static int monthNames = R.array.monthNames;
    public static int pinDigitIndicator = R.layout.pin_digit_indicator;
    public static int plane = R.layout.plane;
    public static int protection_types = R.array.protection_types;
    public static int screen_list_top = R.layout.screen_list_top;
    public static int view_list_row_small = R.layout.view_list_row_small;
    public static int view_select_notification_event_item = R.layout.view_select_notification_event_item;

    private LayoutIds() {
    }
}
