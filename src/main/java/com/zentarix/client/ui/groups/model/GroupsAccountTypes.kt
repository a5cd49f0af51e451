package com.zentarix.client.ui.groups.model

import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.model.usecases.GroupsInfoStatusResolver
import com.zentarix.client.utility.kt.awaitState
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.zentarix.sdk.network.networkcall.postError
import com.zentarix.sdk.network.networkcall.postPrepared
import com.zentarix.sdk.network.networkcall.postValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Which accounts may use groups, and the groups status of the signed-in user (from the user and
 * the folder list), which decides the start screen.
 */
class GroupsAccountTypes : KoinComponent {

    private val resolver: GroupsInfoStatusResolver by inject()

    /**
     * Loads the user and the folders and reports the resolved status to callback on the main
     * thread; a failed user request is reported as an error, a failed folder request resolves
     * from the user alone.
     */
    fun requestGroupsInfoStatus(callback: CallStatusListener<GroupsInfoStatusResolver.GroupsInfoStatus>) {
        GlobalScope.launch(Dispatchers.Main) {
            callback.postPrepared(null)
            val sdk = createZentarixNetworkSdk()
            val user = withContext(Dispatchers.IO) { sdk.api4Service.getUser().awaitState() }
            if (user !is NetworkCallState.Succeeded) {
                callback.postError(null, user.networkError)
                return@launch
            }
            val folders = withContext(Dispatchers.IO) { sdk.api5Service!!.getFolders().awaitState() }
            val folderList = (folders as? NetworkCallState.Succeeded)?.value
            callback.postValue(null, resolver.solve(user.value, folderList))
        }
    }

    companion object {
        /** Account types (lower case) that groups are offered to. */
        fun accountTypes(): Set<String?> = setOf("home", "business")
    }
}
