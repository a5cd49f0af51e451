package app.layouts;

/**
 * Interface for managing layout related actions.
 */
public interface LayoutActions {
    /**
     * Shows the layout's actions (columns, edit, rename, delete)
     */
    void showActionsDialog();

    /**
     * Asks whether to delete the layout, then deletes it
     */
    void confirmDelete();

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
