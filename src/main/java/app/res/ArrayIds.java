/*
 * Holds 41 named integer identifiers as public static int fields that any class may read or
 * overwrite. Because none is final, none is a compile-time constant: each read fetches the current
 * value, so a reassignment shows in later reads, and the names cannot serve as switch case labels.
 * Field order is not value order, so code must look a value up by its name, never by its position
 * or by sorting.
 */
package app.res;

public final class ArrayIds {
	/**
	 * array1 to array15 climb from 2132018500 to 2132018578, with gaps such as 2132018508 to
	 * 2132018531 between array6 and array7.
	 */
	public static int array1 = 2132018500;
	public static int array2 = 2132018501;
	public static int array3 = 2132018503;
	public static int array4 = 2132018506;
	public static int array5 = 2132018507;
	public static int array6 = 2132018508;
	public static int array7 = 2132018531;
	public static int array8 = 2132018532;
	public static int array9 = 2132018542;
	public static int array10 = 2132018543;
	public static int array11 = 2132018544;
	public static int array12 = 2132018564;
	public static int array13 = 2132018566;
	public static int array14 = 2132018574;
	public static int array15 = 2132018578;
	/**
	 * The values restart lower here: array16 is 2132017457, below array1, and they rise again to
	 * array33's 2132018138.
	 */
	public static int array16 = 2132017457;
	public static int array17 = 2132017475;
	public static int array18 = 2132017622;
	public static int array19 = 2132017676;
	public static int array20 = 2132017686;
	public static int array21 = 2132017739;
	public static int array22 = 2132017787;
	public static int array23 = 2132018063;
	public static int array24 = 2132018128;
	public static int array25 = 2132018129;
	public static int array26 = 2132018130;
	public static int array27 = 2132018131;
	public static int array28 = 2132018132;
	public static int array29 = 2132018133;
	public static int array30 = 2132018134;
	public static int array31 = 2132018136;
	public static int array32 = 2132018137;
	public static int array33 = 2132018138;
	public static int array34 = 2132018466;
	public static int array35 = 2132018467;
	public static int array36 = 2132018475;
	public static int array37 = 2132018487;
	public static int array38 = 2132018493;
	/**
	 * array39 (2132018489) is smaller than array38 (2132018493) just above it; all 41 values are
	 * still distinct.
	 */
	public static int array39 = 2132018489;
	public static int array40 = 2132018494;
	public static int array41 = 2132018499;
}
