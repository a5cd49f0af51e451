/*
 * Holds three public, mutable static integer ids and nothing else.
 */
package app.ids;

public final class ViewIds {
    public static int firstId = 2131362345;
    public static int secondId = 2131362909;
    public static int thirdId = 2131363137;
}
