package com.zentarix.client;

/**
 * Resource ids by name; each field reads the R value of the resource its callers use it as.
 * Not final, like ResourceIds: callers read the value at run time.
 */
public final class PluralsIds {
    public static int calendarDayDisabled = R.style.TextAppearance_Zentarix_CalendarDay_Disabled;
    public static int calendarDayEnabled = R.style.TextAppearance_Zentarix_CalendarDay_Enabled;
    public static int fullscreenTheme = R.style.ThemeOverlay_Zentarix_Fullscreen;
    public static int datePickerTheme = R.style.ThemeOverlay_Zentarix_DatePicker;
    public static int popupMenuTheme = R.style.ThemeOverlay_Zentarix_PopupMenu;
    public static int selectableGridViewStyle = R.style.Widget_Zentarix_SelectableGridView;
    public static int toggleItemStyle = R.style.Widget_Zentarix_ToggleItem;

    private PluralsIds() {
    }
}
