/*
 * Maps a user and their folder list to one of four availability levels for the groups feature, and
 * the enum turns that level into a start screen name and two visibility flags. solve is the entry
 * point: a demo-approver check overrides everything, then the outcome depends on which inputs are
 * non-null, with doSolve handling the full case and reusing allowedForUser as its first gate.
 */
package com.zentarix.client.model.usecases

import com.zentarix.client.domain.DemoApproverCheck
import com.zentarix.client.ui.groups.model.GroupsAccountTypes
import com.zentarix.sdk.network.data.v4.User
import com.zentarix.sdk.network.data.v5.Folder
import java.util.Locale

class GroupsInfoStatusResolver(private val isDemoApprover: DemoApproverCheck) {

    enum class GroupsInfoStatus {
        GROUPS_NOT_AVAILABLE,
        GROUPS_PROMO_AVAILABLE,
        GROUPS_AVAILABLE,
        GROUPS_FEATURED;

        /**
         * Only GROUPS_FEATURED opens on "groups"; every other level, including GROUPS_AVAILABLE,
         * starts on "cameras".
         */
        fun getStartScreenName(): String {
            return when (this) {
                GROUPS_FEATURED -> "groups"
                else -> "cameras"
            }
        }

        fun isGroupsPromoAvailable(): Boolean = this == GROUPS_PROMO_AVAILABLE

        fun isGroupsViewAvailable(): Boolean = this == GROUPS_AVAILABLE || this == GROUPS_FEATURED
    }

    private fun doSolve(
        user: User,
        folderList: List<Folder>
    ): GroupsInfoStatus {
        // Lowercasing makes the comparison with "business" case-insensitive; a null account type
        // stays null and never matches.
        val normalizedAccountType = user.accountType?.lowercase(Locale.getDefault())
        val hasNotEmptyFolders = folderList.any { it.cameraIds.isNotEmpty() }

        return if (!allowedForUser(user)) {
            GroupsInfoStatus.GROUPS_NOT_AVAILABLE
        } else if (normalizedAccountType == "business" && hasNotEmptyFolders) {
            GroupsInfoStatus.GROUPS_FEATURED
        } else if (normalizedAccountType == "business" && folderList.isNotEmpty()) {
            GroupsInfoStatus.GROUPS_AVAILABLE
        } else {
            GroupsInfoStatus.GROUPS_PROMO_AVAILABLE
        }
    }

    fun allowedForUser(user: User): Boolean {
        // groups need billing version 5 or newer
        if (!(user.billingVersion >= 5)) return false

        val allowedAccountTypes = GroupsAccountTypes.accountTypes()

        val normalizedAccountType = user.accountType?.lowercase(Locale.getDefault())
        if (!allowedAccountTypes.contains(normalizedAccountType)) return false
        return true
    }

    fun solve(
        user: User?,
        folderList: List<Folder>?,
    ): GroupsInfoStatus {
        return when {
            // Checked first, so a demo approver gets NOT_AVAILABLE even when the user would
            // otherwise qualify.
            isDemoApprover.check() -> GroupsInfoStatus.GROUPS_NOT_AVAILABLE
            user != null && folderList != null -> {
                doSolve(user, folderList)
            }
            // Without a folder list, only the allowance check decides, so an allowed user gets
            // AVAILABLE and never PROMO or FEATURED.
            user != null -> {
                if (allowedForUser(user)) {
                    GroupsInfoStatus.GROUPS_AVAILABLE
                } else {
                    GroupsInfoStatus.GROUPS_NOT_AVAILABLE
                }
            }
            else -> GroupsInfoStatus.GROUPS_AVAILABLE
        }
    }
}
