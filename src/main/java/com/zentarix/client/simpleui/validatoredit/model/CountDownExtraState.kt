/*
 * Holds the remaining seconds of a countdown as one ExtraState variant.
 */
package com.zentarix.client.simpleui.validatoredit.model

data class CountDownExtraState(val seconds: Int) : ExtraState()
