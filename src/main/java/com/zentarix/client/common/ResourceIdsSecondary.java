/*
 * Holds four public static int ids. They are not final, so each read sees the field's current
 * value rather than an inlined constant.
 */
package com.zentarix.client.common;

/**
 * Ids of secondary resources.
 */
public final class ResourceIdsSecondary {
    public static int secondaryResourceIdA = 2131296256;
    public static int secondaryResourceIdB = 2131296257;
    public static int secondaryResourceIdC = 2131296258;
    public static int secondaryResourceIdD = 2131296259;
}
