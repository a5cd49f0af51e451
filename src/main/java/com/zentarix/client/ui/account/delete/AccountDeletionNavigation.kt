/*
 * Wraps the home and login action ids from ViewIds2 in ActionOnlyNavDirections, so callers
 * navigate there without passing arguments.
 */
package com.zentarix.client.ui.account.delete

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zentarix.client.ViewIds2

class AccountDeletionNavigation {
    companion object {
        fun homeActions(): NavDirections =
            ActionOnlyNavDirections(ViewIds2.homeAction)

        fun loginActions(): NavDirections =
            ActionOnlyNavDirections(ViewIds2.loginAction)
    }
}
