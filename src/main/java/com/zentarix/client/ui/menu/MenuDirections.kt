/*
 * Supplies the menu's navigation targets as directions without arguments. Each factory wraps one
 * action id in ActionOnlyNavDirections, so every call makes a new object and the destination gets
 * an empty bundle. The private constructor leaves the companion as the only entry point.
 */
package com.zentarix.client.ui.menu

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zentarix.client.R

class MenuDirections private constructor() {

    companion object {

        fun toAccount(): NavDirections = ActionOnlyNavDirections(R.id.actionToAccount)

        fun toArchive(): NavDirections = ActionOnlyNavDirections(R.id.actionToArchive)

        fun toSupport(): NavDirections = ActionOnlyNavDirections(R.id.actionToSupport)

        fun toFaq(): NavDirections = ActionOnlyNavDirections(R.id.actionToFaq)

        fun toAbout(): NavDirections = ActionOnlyNavDirections(R.id.actionToAbout)

        fun toSettings(): NavDirections = ActionOnlyNavDirections(R.id.actionToSettings)

        fun toDebug(): NavDirections = ActionOnlyNavDirections(R.id.actionToDebug)

        fun toConnectCamera(): NavDirections = ActionOnlyNavDirections(R.id.actionToConnectCamera)

        fun toNotifications(): NavDirections = ActionOnlyNavDirections(R.id.actionToNotifications)
    }
}
