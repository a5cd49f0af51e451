/*
 * Holds 35 named integer identifiers in public static fields that are not final and can be
 * reassigned at run time. The values form two ascending runs, xml1 to xml9 and xml10 to xml35, and
 * the second lies entirely below the first.
 */
package app.res;

public final class XmlIds {
	public static int xml1 = 2131558586;
	public static int xml2 = 2131558587;
	public static int xml3 = 2131558588;
	public static int xml4 = 2131558589;
	public static int xml5 = 2131558590;
	public static int xml6 = 2131558592;
	public static int xml7 = 2131558593;
	public static int xml8 = 2131558599;
	public static int xml9 = 2131558600;
	/**
	 * xml10 falls to 2131558474, under xml1's 2131558586; from here the values climb to xml35's
	 * 2131558583, three below xml1, so no two fields collide.
	 */
	public static int xml10 = 2131558474;
	public static int xml11 = 2131558475;
	public static int xml12 = 2131558476;
	public static int xml13 = 2131558477;
	public static int xml14 = 2131558478;
	public static int xml15 = 2131558479;
	public static int xml16 = 2131558481;
	public static int xml17 = 2131558482;
	public static int xml18 = 2131558483;
	public static int xml19 = 2131558484;
	public static int xml20 = 2131558485;
	public static int xml21 = 2131558486;
	public static int xml22 = 2131558487;
	public static int xml23 = 2131558488;
	public static int xml24 = 2131558540;
	public static int xml25 = 2131558541;
	public static int xml26 = 2131558542;
	public static int xml27 = 2131558544;
	public static int xml28 = 2131558545;
	public static int xml29 = 2131558546;
	public static int xml30 = 2131558547;
	public static int xml31 = 2131558577;
	public static int xml32 = 2131558578;
	public static int xml33 = 2131558579;
	public static int xml34 = 2131558581;
	public static int xml35 = 2131558583;
}
