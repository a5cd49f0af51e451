package app.layouts;

/**
 * An action done on a layout row that its screen reacts to once it succeeds.
 */
public enum RowAction {
    DELETE,
    RENAME
}
