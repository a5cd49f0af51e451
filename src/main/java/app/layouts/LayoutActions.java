package app.layouts;

import com.zentarix.client.ui.ActionCallback;

/**
 * Interface for managing layout related actions.
 */
public interface LayoutActions extends ActionCallback {
    /**
     * Shows number of columns dialog
     */
    void showColumnsDialog();

    /**
     * Opens editor activity
     * <p/>
     * If layout is read-only, activity will show an alert
     */
    void openEditor();

    /**
     * Shows rename dialog
     */
    void showRenameDialog();
}
