package app.layouts;

/**
 * Told when a layout action (see {@link RowAction}) has succeeded.
 */
public interface RowActionListener {
    void onRowAction(RowAction action);
}
