package com.zentarix.client.widget;

/**
 * A settings row that knows whether the user changed its value since it was last set.
 */
public interface ChangeTracker {
    boolean isChanged();
}
