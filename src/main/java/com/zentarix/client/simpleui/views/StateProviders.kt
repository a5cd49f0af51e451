package com.zentarix.client.simpleui.views

/** A form element view that shows a text the form reads back (input, dropdown, text block). */
interface ButtonTextProvider {
    fun getButtonText(): String
}

/** A form element view with an on/off state (check box, switch). */
interface ActiveStateProvider {
    val isActive: Boolean
}

/** The same contracts under the names the element helpers use. */
typealias TextRepresentation = ButtonTextProvider
typealias BooleanRepresentation = ActiveStateProvider
typealias ErrorState = TextChangeListener
