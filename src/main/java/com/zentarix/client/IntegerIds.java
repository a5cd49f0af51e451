package com.zentarix.client;

/** Resource ids the code holds as plain ints: the main screen's navigation graph. */
public final class IntegerIds {
    public static int NAV_GRAPH = R.xml.nav_main;

    private IntegerIds() {
    }
}
