/*
 * Holds eight named integer identifiers in public static fields, rising with field number but with
 * gaps, e.g. color1 to color2 jumps by 99.
 */
package app.res;

public final class ColorIds {
	public static int color1 = 2131230850;
	public static int color2 = 2131230949;
	public static int color3 = 2131230951;
	public static int color4 = 2131230966;
	public static int color5 = 2131230967;
	public static int color6 = 2131230969;
	public static int color7 = 2131230971;
	public static int color8 = 2131230975;
}
