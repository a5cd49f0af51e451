/*
 * Holds one named integer identifier in a public, reassignable static field.
 */
package app.res;

public final class BoolIds {
	public static int bool1 = 2131820569;
}
