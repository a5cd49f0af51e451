/*
 * Holds 66 named integer identifiers as public static int fields that are not final, so readers
 * get whatever value is current and the names cannot be switch case labels. The values are
 * distinct, but field order is not value order: a rising block is followed by two interleaved
 * runs, and then a tail that carries on the lower run.
 */
package app.res;

public final class IdIds {
	/**
	 * id1 to id26 rise from 2131362592 to 2131362635 with small gaps, e.g. 2131362597 to
	 * 2131362601 between id5 and id6.
	 */
	public static int id1 = 2131362592;
	public static int id2 = 2131362594;
	public static int id3 = 2131362595;
	public static int id4 = 2131362596;
	public static int id5 = 2131362597;
	public static int id6 = 2131362601;
	public static int id7 = 2131362602;
	public static int id8 = 2131362603;
	public static int id9 = 2131362604;
	public static int id10 = 2131362605;
	public static int id11 = 2131362606;
	public static int id12 = 2131362609;
	public static int id13 = 2131362610;
	public static int id14 = 2131362611;
	public static int id15 = 2131362612;
	public static int id16 = 2131362616;
	public static int id17 = 2131362618;
	public static int id18 = 2131362619;
	public static int id19 = 2131362620;
	public static int id20 = 2131362621;
	public static int id21 = 2131362622;
	public static int id22 = 2131362631;
	public static int id23 = 2131362632;
	public static int id24 = 2131362633;
	public static int id25 = 2131362634;
	public static int id26 = 2131362635;
	/**
	 * From id27 on, odd and even fields alternate: odd ones form a low run starting at 2131362109,
	 * and even ones continue upward from id26, id28 being 2131362636, one above 2131362635.
	 */
	public static int id27 = 2131362109;
	public static int id28 = 2131362636;
	public static int id29 = 2131362148;
	public static int id30 = 2131362820;
	public static int id31 = 2131362168;
	public static int id32 = 2131362858;
	public static int id33 = 2131362182;
	public static int id34 = 2131362899;
	public static int id35 = 2131362220;
	public static int id36 = 2131362900;
	public static int id37 = 2131362222;
	public static int id38 = 2131362996;
	public static int id39 = 2131362223;
	public static int id40 = 2131362998;
	public static int id41 = 2131362352;
	public static int id42 = 2131362999;
	public static int id43 = 2131362368;
	public static int id44 = 2131363000;
	public static int id45 = 2131362526;
	public static int id46 = 2131363001;
	public static int id47 = 2131362527;
	public static int id48 = 2131363002;
	public static int id49 = 2131362528;
	public static int id50 = 2131363003;
	public static int id51 = 2131362529;
	public static int id52 = 2131363050;
	public static int id53 = 2131362530;
	public static int id54 = 2131363130;
	/**
	 * id55's 2131362531 follows directly from id53's 2131362530, and the high run ended at id54
	 * with 2131363130, so from here the values rise only in the low run, up to 2131362544.
	 */
	public static int id55 = 2131362531;
	public static int id56 = 2131362532;
	public static int id57 = 2131362533;
	public static int id58 = 2131362534;
	public static int id59 = 2131362535;
	public static int id60 = 2131362536;
	public static int id61 = 2131362537;
	public static int id62 = 2131362538;
	public static int id63 = 2131362541;
	public static int id64 = 2131362542;
	public static int id65 = 2131362543;
	public static int id66 = 2131362544;
}
