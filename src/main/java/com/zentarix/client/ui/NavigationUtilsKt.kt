/*
 * Clears the back stack through the graph's start while moving to the base destination, then moves
 * on to the target.
 */
package com.zentarix.client.ui

import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import com.zentarix.client.ViewIds2
import app.ext2.navigateWithOptions

fun NavController.navigateWithPopUp() {
    navigateWithOptions(ViewIds2.baseDestination) {
        popUpTo(this@navigateWithPopUp.graph.findStartDestination().id) {
            inclusive = true
        }
    }
    navigate(ViewIds2.targetDestination)
}
