package com.zentarix.client

/** Holder of resource ids the code reads as integers: NAV_GRAPH is MainActivity's navigation graph. */
object IntegerIds {
    @JvmField
    var NAV_GRAPH: Int = R.xml.nav_main
}
