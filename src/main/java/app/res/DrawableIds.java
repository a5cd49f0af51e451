/*
 * Holds twelve named integer identifiers in public, reassignable static fields.
 */
package app.res;

public final class DrawableIds {
	public static int drawable1 = 2130837513;
	public static int drawable2 = 2130837514;
	public static int drawable3 = 2130837515;
	public static int drawable4 = 2130837516;
	/**
	 * Values rise by one except at two gaps: drawable4 to drawable5 jumps from 2130837516 to
	 * 2130837527, and drawable8 to drawable9 skips 2130837531.
	 */
	public static int drawable5 = 2130837527;
	public static int drawable6 = 2130837528;
	public static int drawable7 = 2130837529;
	public static int drawable8 = 2130837530;
	public static int drawable9 = 2130837532;
	public static int drawable10 = 2130837533;
	public static int drawable11 = 2130837534;
	public static int drawable12 = 2130837535;
}
