package com.zentarix.client.ui.events;

/**
 * Marks a screen of the older client that events screens can return to.
 */
public interface EventsHost {
}
