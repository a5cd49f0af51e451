package app.layouts;

import app.analytics.AnalyticsTracker;
import app.camera.layouts.CameraLayoutRepository;
import app.camera.layouts.LayoutSettingsStore;

import com.zentarix.client.ui.BaseActivity;

/**
 * Factory of {@link LayoutActions}
 */
public class CameraLayoutFactory {
    /**
     * Creates instance of {@link LayoutActions} implementation based on {@link CameraLayoutActions}
     *
     * @param context                  Current calling activity
     * @param layoutId                 Id of layout
     * @param settingsChangeListener   Settings change listener
     * @param actionListener           Callback listener
     * @param layoutStore              Store of layout setting
     * @param layoutRepository         Layout provider
     * @param analytics                Analytics tracker
     * @return {@link LayoutActions} instance based on {@link CameraLayoutActions} implementation
     * @see {@link CameraLayoutActions}
     * @see {@link LayoutActions}
     */
    public static LayoutActions createLayoutActions(BaseActivity context, String layoutId,
                                                    LayoutSettingsChangeListener settingsChangeListener, RowActionListener actionListener,
                                                    LayoutSettingsStore layoutStore, CameraLayoutRepository layoutRepository, AnalyticsTracker
                                                            analytics) {
        // Passing true marks a single-layout instance, which picks the analytics label. The layout
        // id is fixed here, so column, edit, rename and delete actions can be called right away.
        return new CameraLayoutActions(context, layoutStore, layoutRepository, analytics, true, layoutId,
                settingsChangeListener, actionListener);
    }

    /**
     * Creates instance of {@link ContextMenuHandler} implementation based on {@link CameraLayoutActions} instance.
     *
     * @param context          Current calling activity
     * @param actionListener   Callback listener
     * @param layoutStore      Store of layout setting
     * @param layoutRepository Layout provider
     * @param analytics        Analytics tracker
     * @return {@link ContextMenuHandler} instance {@link CameraLayoutActions} implementation
     * @see {@link CameraLayoutActions}
     * @see {@link ContextMenuHandler}
     */
    public static ContextMenuHandler createContextMenuHandler(BaseActivity context, RowActionListener actionListener,
                                                              LayoutSettingsStore layoutStore, CameraLayoutRepository layoutRepository, AnalyticsTracker
                                                                      analytics) {
        // No id and no settings listener: each showContextMenu call sets the layout, and column
        // changes are stored without notifying anyone. Passing false selects the list analytics
        // label.
        return new CameraLayoutActions(context, layoutStore, layoutRepository, analytics, false, null, null,
                actionListener);
    }
}
