package com.zentarix.client;

/**
 * Resource ids by name; each field reads the R value of the resource its callers use it as.
 * Not final, like ResourceIds: callers read the value at run time.
 */
public final class StyleIds {
    public static int alert_dialog_body_bulk_camera_action_turn_off_cameras = R.plurals.alert_dialog_body_bulk_camera_action_turn_off_cameras;
    public static int alert_dialog_body_bulk_camera_action_turn_on_cameras = R.plurals.alert_dialog_body_bulk_camera_action_turn_on_cameras;
    public static int alert_dialog_title_bulk_camera_action = R.plurals.alert_dialog_title_bulk_camera_action;
    public static int cameraCount = R.plurals.cameraCount;
    public static int cameraCountNotifications = R.plurals.cameraCountNotifications;
    public static int cameraCountPower = R.plurals.cameraCountPower;
    public static int frameRateValue = R.plurals.frameRateValue;
    public static int hours = R.plurals.hours;
    public static int minutesAgo = R.plurals.minutesAgo;
    public static int notificationsOffAffected = R.plurals.notificationsOffAffected;
    public static int notificationsOnAffected = R.plurals.notificationsOnAffected;
    public static int powerOffAffected = R.plurals.powerOffAffected;
    public static int powerOnAffected = R.plurals.powerOnAffected;
    public static int subfolderCount = R.plurals.subfolderCount;
    public static int timedNotificationsTitle = R.plurals.timedNotificationsTitle;
    public static int timedPowerTitle = R.plurals.timedPowerTitle;

    private StyleIds() {
    }
}
