package app.layouts;

/**
 * Listener interface for layout settings change
 */
public interface LayoutSettingsChangeListener {
    /**
     * Should be called when layout settings have been changed.
     *
     * @param layoutId Id of the layout that have changed with.
     */
    void onLayoutSettingsChanged(String layoutId);
}
