/*
 * Holds one fixed permutation of the indices 0 to 3.
 */
package com.zentarix.client.ui.wizard.methods.wired

object PositionOrder {
    val order = intArrayOf(2, 3, 1, 0)
}
