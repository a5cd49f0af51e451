package app.layouts;

import android.view.View;

/**
 * Interface for showing context menu for layout item.
 */
public interface ContextMenuHandler {
    /**
     * Shows context menu
     *
     * @param layoutId    Id of layout item's layout
     * @param contextView View for context menu
     */
    void showContextMenu(String layoutId, View contextView);
}
