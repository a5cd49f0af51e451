/*
 * Holds 63 named integer identifiers as public static int fields without final, so each is read at
 * run time and can be overwritten by any class. The fields follow the same shape as the view
 * identifiers: a rising block, then odd and even fields interleaving a low and a high run, then a
 * tail of the low run. Any code that needs them in value order must sort them itself.
 */
package app.res;

public final class LayoutIds {
	/**
	 * layout1 to layout26 rise from 2130969076 to 2130969658 in uneven steps, e.g. 1 from layout5
	 * to layout6 and 122 from layout2 to layout3.
	 */
	public static int layout1 = 2130969076;
	public static int layout2 = 2130969182;
	public static int layout3 = 2130969304;
	public static int layout4 = 2130969331;
	public static int layout5 = 2130969336;
	public static int layout6 = 2130969337;
	public static int layout7 = 2130969340;
	public static int layout8 = 2130969350;
	public static int layout9 = 2130969351;
	public static int layout10 = 2130969356;
	public static int layout11 = 2130969358;
	public static int layout12 = 2130969361;
	public static int layout13 = 2130969362;
	public static int layout14 = 2130969363;
	public static int layout15 = 2130969364;
	public static int layout16 = 2130969398;
	public static int layout17 = 2130969408;
	public static int layout18 = 2130969432;
	public static int layout19 = 2130969433;
	public static int layout20 = 2130969437;
	public static int layout21 = 2130969537;
	public static int layout22 = 2130969623;
	public static int layout23 = 2130969624;
	public static int layout24 = 2130969625;
	public static int layout25 = 2130969626;
	public static int layout26 = 2130969658;
	/**
	 * From layout27 on, odd fields form a low run starting at 2130968622 while even fields
	 * continue the high run: layout28 is 2130969659, one above layout26.
	 */
	public static int layout27 = 2130968622;
	public static int layout28 = 2130969659;
	public static int layout29 = 2130968638;
	public static int layout30 = 2130969660;
	public static int layout31 = 2130968646;
	public static int layout32 = 2130969661;
	public static int layout33 = 2130968666;
	public static int layout34 = 2130969662;
	public static int layout35 = 2130968697;
	public static int layout36 = 2130969692;
	public static int layout37 = 2130968699;
	public static int layout38 = 2130969720;
	public static int layout39 = 2130968700;
	public static int layout40 = 2130969754;
	public static int layout41 = 2130968703;
	public static int layout42 = 2130969789;
	public static int layout43 = 2130968761;
	public static int layout44 = 2130969800;
	public static int layout45 = 2130968775;
	public static int layout46 = 2130969843;
	public static int layout47 = 2130968790;
	public static int layout48 = 2130969847;
	/**
	 * layout49 (2130968794) is the last field of the interleaving; layout48's 2130969847 is the
	 * top of the high run.
	 */
	public static int layout49 = 2130968794;
	/**
	 * layout50 to layout63 continue the low run from 2130968826 to 2130969048, which is still 28
	 * below layout1's 2130969076, so all 63 values stay distinct.
	 */
	public static int layout50 = 2130968826;
	public static int layout51 = 2130968833;
	public static int layout52 = 2130968834;
	public static int layout53 = 2130968841;
	public static int layout54 = 2130968852;
	public static int layout55 = 2130968859;
	public static int layout56 = 2130968864;
	public static int layout57 = 2130968870;
	public static int layout58 = 2130969004;
	public static int layout59 = 2130969006;
	public static int layout60 = 2130969007;
	public static int layout61 = 2130969008;
	public static int layout62 = 2130969011;
	public static int layout63 = 2130969048;
}
