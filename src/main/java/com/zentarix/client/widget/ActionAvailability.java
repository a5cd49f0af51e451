/*
 * Declares one method, isActive, that implementers answer with a boolean.
 */
package com.zentarix.client.widget;

public interface ActionAvailability {

    boolean isActive();

}
