/*
 * Reads a Fragment argument that may be absent, with no required-argument check.
 */
package com.zentarix.client.common

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class OptionalArgumentDelegate<T>(
    private val argName: String,
) : ReadOnlyProperty<Fragment, T> {

    /**
     * Returns null when the Fragment has no arguments Bundle or when the key is missing. Any
     * stored value is cast to T without a check.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        thisRef.arguments?.get(argName) as T
}
