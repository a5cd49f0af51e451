package com.zentarix.client;

/**
 * Resource ids by name; each field reads the R value of the resource its callers use it as.
 * Not final, like ResourceIds: callers read the value at run time.
 */
public final class StyleAttrs {
    public static int[] TINTED_IMAGE_ICON = R.styleable.TintedImageIcon;
    public static int[] circleButton = R.styleable.CircleButton;
    public static int[] inputItem = R.styleable.InputItem;
    public static int[] settingsItemAttrs = R.styleable.SettingsItemAttrs;
    public static int[] tintedCheckboxAttrs = R.styleable.TintedCheckbox;
    public static int[] toggleItemAttrs = R.styleable.ToggleItemAttrs;

    private StyleAttrs() {
    }
}
