/*
 * Holds ten public static int ids. The fields are not final, so they are not compile-time
 * constants: each read fetches the field's current value, and any class can reassign them.
 */
package com.zentarix.client.common;

/**
 * Ids of primary resources.
 */
public final class ResourceIdsPrimary {
    public static int resourceIdA = 2131099782;
    public static int resourceIdB = 2131099785;
    public static int resourceIdC = 2131099789;
    public static int resourceIdD = 2131099792;
    public static int resourceIdE = 2131099793;
    public static int resourceIdF = 2131099794;
    public static int resourceIdG = 2131099797;
    public static int resourceIdH = 2131099799;
    public static int resourceIdI = 2131099801;
    public static int resourceIdJ = 2131099804;
}
