/*
 * successActions and confirmActions each wrap a ViewIds2 action id in ActionOnlyNavDirections,
 * giving argument-free directions a NavController can navigate to.
 */
package com.zentarix.client.ui.account.delete

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zentarix.client.ViewIds2

class AccountDeletionConfirmNavigation {
    companion object {
        fun successActions(): NavDirections =
            ActionOnlyNavDirections(ViewIds2.homeAction)

        fun confirmActions(): NavDirections =
            ActionOnlyNavDirections(ViewIds2.confirmAction)
    }
}
