/*
 * Holds three named integer identifiers in public, reassignable static fields.
 */
package app.res;

public final class AnimIds {
	public static int anim1 = 2131427330;
	public static int anim2 = 2131427361;
	public static int anim3 = 2131427373;
}
