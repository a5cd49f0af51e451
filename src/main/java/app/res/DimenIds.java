/*
 * Holds 83 named integer identifiers as public static int fields that are not final, so each read
 * fetches the current value and any code can overwrite one. Field numbers do not follow value
 * order: the sequence interleaves separate ascending runs, so no lookup may rely on adjacency or
 * sorting.
 */
package app.res;

public final class DimenIds {
	/**
	 * dimen1 to dimen11 alternate between two runs: odd-numbered fields climb by one from
	 * 2131165542 to 2131165547, and even-numbered ones sit higher, 2131165797 to 2131165805.
	 */
	public static int dimen1 = 2131165542;
	public static int dimen2 = 2131165797;
	public static int dimen3 = 2131165543;
	public static int dimen4 = 2131165798;
	public static int dimen5 = 2131165544;
	public static int dimen6 = 2131165799;
	public static int dimen7 = 2131165545;
	public static int dimen8 = 2131165800;
	public static int dimen9 = 2131165546;
	public static int dimen10 = 2131165805;
	public static int dimen11 = 2131165547;
	/**
	 * From dimen12 to dimen31 the values rise steadily, 2131165555 to 2131165671, with gaps such
	 * as 2131165631 to 2131165663 between dimen26 and dimen27.
	 */
	public static int dimen12 = 2131165555;
	public static int dimen13 = 2131165556;
	public static int dimen14 = 2131165617;
	public static int dimen15 = 2131165618;
	public static int dimen16 = 2131165619;
	public static int dimen17 = 2131165620;
	public static int dimen18 = 2131165622;
	public static int dimen19 = 2131165623;
	public static int dimen20 = 2131165624;
	public static int dimen21 = 2131165625;
	public static int dimen22 = 2131165627;
	public static int dimen23 = 2131165628;
	public static int dimen24 = 2131165629;
	public static int dimen25 = 2131165630;
	public static int dimen26 = 2131165631;
	public static int dimen27 = 2131165663;
	public static int dimen28 = 2131165664;
	public static int dimen29 = 2131165666;
	public static int dimen30 = 2131165670;
	public static int dimen31 = 2131165671;
	/**
	 * The alternation resumes here: even-numbered fields run from 2131165286 up to dimen82's
	 * 2131165541, and odd-numbered ones from 2131165672 up to dimen83's 2131165794.
	 */
	public static int dimen32 = 2131165286;
	public static int dimen33 = 2131165672;
	public static int dimen34 = 2131165287;
	public static int dimen35 = 2131165683;
	public static int dimen36 = 2131165288;
	public static int dimen37 = 2131165684;
	public static int dimen38 = 2131165293;
	public static int dimen39 = 2131165685;
	public static int dimen40 = 2131165294;
	public static int dimen41 = 2131165686;
	public static int dimen42 = 2131165296;
	public static int dimen43 = 2131165687;
	public static int dimen44 = 2131165297;
	public static int dimen45 = 2131165688;
	public static int dimen46 = 2131165301;
	public static int dimen47 = 2131165710;
	public static int dimen48 = 2131165305;
	public static int dimen49 = 2131165712;
	public static int dimen50 = 2131165306;
	public static int dimen51 = 2131165731;
	public static int dimen52 = 2131165311;
	public static int dimen53 = 2131165743;
	public static int dimen54 = 2131165317;
	public static int dimen55 = 2131165744;
	public static int dimen56 = 2131165326;
	public static int dimen57 = 2131165745;
	public static int dimen58 = 2131165327;
	public static int dimen59 = 2131165756;
	public static int dimen60 = 2131165330;
	public static int dimen61 = 2131165758;
	public static int dimen62 = 2131165332;
	public static int dimen63 = 2131165763;
	public static int dimen64 = 2131165333;
	public static int dimen65 = 2131165768;
	public static int dimen66 = 2131165521;
	public static int dimen67 = 2131165774;
	public static int dimen68 = 2131165522;
	public static int dimen69 = 2131165777;
	public static int dimen70 = 2131165523;
	public static int dimen71 = 2131165779;
	public static int dimen72 = 2131165529;
	public static int dimen73 = 2131165783;
	public static int dimen74 = 2131165533;
	public static int dimen75 = 2131165785;
	public static int dimen76 = 2131165538;
	public static int dimen77 = 2131165786;
	public static int dimen78 = 2131165539;
	public static int dimen79 = 2131165787;
	public static int dimen80 = 2131165540;
	public static int dimen81 = 2131165789;
	/**
	 * dimen82's 2131165541 is one below dimen1's 2131165542, so the low even run ends just where
	 * the first odd run starts; none of the 83 values repeats.
	 */
	public static int dimen82 = 2131165541;
	/**
	 * dimen83's 2131165794 is three below dimen2's 2131165797, so the high odd run stays beneath
	 * the first even run.
	 */
	public static int dimen83 = 2131165794;
}
