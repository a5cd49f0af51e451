/*
 * Gives the ViewIds2 home action as argument-free directions; the process fragment uses it when
 * handling Cancel.
 */
package com.zentarix.client.ui.account.delete

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zentarix.client.ViewIds2

class AccountDeletionSuccessNavigation {
    companion object {
        fun successActions(): NavDirections =
            ActionOnlyNavDirections(ViewIds2.homeAction)
    }
}
