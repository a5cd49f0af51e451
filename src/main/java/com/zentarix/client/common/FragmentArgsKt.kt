/*
 * Creates property delegates that read a Fragment's arguments by key, for use with `by`. The
 * receiver Fragment is not used when the delegate is created.
 */
package com.zentarix.client.common

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty

fun <T> Fragment.requiredArgument(argName: String): ReadOnlyProperty<Fragment, T> {
    return RequiredArgumentDelegate(argName)
}

fun <T> Fragment.optionalArgument(argName: String): ReadOnlyProperty<Fragment, T> {
    return OptionalArgumentDelegate(argName)
}
