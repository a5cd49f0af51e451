/*
 * Reads a Fragment argument that must exist, using the key passed at creation.
 */
package com.zentarix.client.common

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class RequiredArgumentDelegate<T>(
    private val argName: String,
) : ReadOnlyProperty<Fragment, T> {

    /**
     * `requireArguments` throws IllegalStateException when the Fragment has no arguments Bundle. A
     * missing key still yields null before the unchecked cast to T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        thisRef.requireArguments()[argName] as T
}
