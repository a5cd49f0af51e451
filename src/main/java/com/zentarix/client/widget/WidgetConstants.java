/*
 * Declares an empty final class with no members, only a default constructor.
 */
package com.zentarix.client.widget;

public final class WidgetConstants {}
