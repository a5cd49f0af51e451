/*
 * Holds sixteen named integer identifiers in public, reassignable static fields; the values
 * increase with field number.
 */
package app.res;

public final class StringIds {
	public static int string1 = 2131099732;
	public static int string2 = 2131099760;
	public static int string3 = 2131099764;
	public static int string4 = 2131099765;
	public static int string5 = 2131099766;
	public static int string6 = 2131099767;
	/**
	 * string6 to string7 is the widest step, 2131099767 to 2131100222, a jump of 455.
	 */
	public static int string7 = 2131100222;
	public static int string8 = 2131100223;
	public static int string9 = 2131100224;
	public static int string10 = 2131100225;
	public static int string11 = 2131100226;
	public static int string12 = 2131100231;
	public static int string13 = 2131100298;
	public static int string14 = 2131100321;
	public static int string15 = 2131100322;
	public static int string16 = 2131100325;
}
