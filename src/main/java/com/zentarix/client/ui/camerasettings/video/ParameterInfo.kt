/*
 * Holds one parameter's type tag, current value and allowed options.
 */
package com.zentarix.client.ui.camerasettings.video

data class ParameterInfo<out T : Any>(
    val type: ParameterType<T>,
    val value: T,
    val options: List<T>
)
