/*
 * Holds 46 named integer identifiers as public static int fields without final, so each read
 * fetches the current value and any class may overwrite one. The fields form two ascending runs,
 * and the second sorts entirely below the first, so field number does not give value order.
 */
package app.res;

public final class StyleIds {
	/**
	 * style1 to style12 are consecutive, 2131952417 to 2131952428; style13 then resumes at
	 * 2131952433 after a gap of five.
	 */
	public static int style1 = 2131952417;
	public static int style2 = 2131952418;
	public static int style3 = 2131952419;
	public static int style4 = 2131952420;
	public static int style5 = 2131952421;
	public static int style6 = 2131952422;
	public static int style7 = 2131952423;
	public static int style8 = 2131952424;
	public static int style9 = 2131952425;
	public static int style10 = 2131952426;
	public static int style11 = 2131952427;
	public static int style12 = 2131952428;
	public static int style13 = 2131952433;
	public static int style14 = 2131952434;
	public static int style15 = 2131952435;
	public static int style16 = 2131952436;
	public static int style17 = 2131952437;
	public static int style18 = 2131952438;
	public static int style19 = 2131952439;
	public static int style20 = 2131952486;
	/**
	 * style21 drops to 2131951870, below every earlier field, and the values rise again from here
	 * up to style46.
	 */
	public static int style21 = 2131951870;
	public static int style22 = 2131951993;
	public static int style23 = 2131951994;
	public static int style24 = 2131951995;
	public static int style25 = 2131952001;
	public static int style26 = 2131952102;
	public static int style27 = 2131952196;
	public static int style28 = 2131952295;
	public static int style29 = 2131952318;
	public static int style30 = 2131952319;
	public static int style31 = 2131952320;
	public static int style32 = 2131952321;
	public static int style33 = 2131952327;
	public static int style34 = 2131952328;
	public static int style35 = 2131952330;
	public static int style36 = 2131952331;
	public static int style37 = 2131952332;
	public static int style38 = 2131952335;
	public static int style39 = 2131952405;
	public static int style40 = 2131952406;
	public static int style41 = 2131952407;
	public static int style42 = 2131952408;
	public static int style43 = 2131952411;
	public static int style44 = 2131952414;
	public static int style45 = 2131952415;
	/**
	 * style46's 2131952416 is one below style1's 2131952417, so the second run ends right where
	 * the first begins and no value repeats.
	 */
	public static int style46 = 2131952416;
}
