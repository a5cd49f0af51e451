/*
 * Holds the folder navigation state of the group list and publishes the built entries through
 * LiveData. Every public action builds a candidate GroupListState and hands it to reduce, which
 * keeps rewriting the path until no rule fires; only then is navigation replaced and render
 * started. render builds the items on a background dispatcher and publishes them on the main
 * scope.
 */
package app.ui.groups

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import camera.groups.CurrentGroupState
import camera.groups.FolderBoundEntry
import camera.groups.FolderRef
import camera.groups.GroupListState
import camera.groups.HomeCategory
import camera.groups.UngroupedCameras
import com.zentarix.sdk.network.data.v5.FolderList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import logging.Logger

class GroupListViewModel : ViewModel(), KoinComponent {

    private val logger by inject<Logger>()

    val result: LiveData<CurrentGroupState>
        get() = mutableResult
    private val mutableResult = MutableLiveData<CurrentGroupState>()

    var navigation = GroupListState()
        private set

    private var renderJob: Job? = null

    /**
     * Recurses until a state is accepted in the else branch. For example, at the home category
     * with exactly one category, the path becomes that single folder alone.
     */
    private fun reduce(v: GroupListState) {
        when {
            v.path.last() is HomeCategory && v.categories.size == 1 -> (v.categories.single() as FolderBoundEntry).also {
                logger.log("reduce - auto to: $it")
                reduce(v.copy(path = listOf(it)))
            }
            // A folder-rooted path is sent back to the home category once there is more than one
            // category.
            v.path.last() is FolderBoundEntry && v.categories.size > 1 ->  HomeCategory.also {
                logger.log("reduce - auto to: $it")
                reduce(v.copy(path = listOf(it)))
            }
            (v.path.last().parentFolderRef is FolderBoundEntry) && v.path.first() is HomeCategory -> {
                // The path is rebuilt as [parent, last], so everything between home and the last
                // entry is dropped.
                val parent = v.path.last().parentFolderRef
                logger.log("reduce - replace first to: $parent")
                reduce(v.copy(path = listOf(parent!!, v.path.last())))
            }
            // Entries that no longer resolve are dropped from the end one level at a time,
            // rechecking after each drop.
            !v.isPathValid() -> {
                logger.log("path folder not found, probably deleted")
                reduce(v.copy(path = v.path.dropLast(1)))
            }
            else -> {
                logger.log("reduce - accepted: ${v.path.last()}")
                navigation = v
                render()
            }
        }
    }

    private fun render() {
        // Cancelling the previous job stops an older build from publishing over a newer one.
        renderJob?.cancel()
        renderJob = viewModelScope.launch {
            // The state is captured first so that the published path always matches the entries
            // built from it.
            val state = navigation
            logger.log("start rendering in background")
            val entries = withContext(Dispatchers.Default) { state.buildItems() }
            logger.log("rendering complete")
            mutableResult.value = CurrentGroupState(state.path, entries)
            logger.log("values updated, path: ${state.path}, entries: ${entries.size}")
        }
    }

    fun navigateToChild(child: FolderRef) {
        reduce(navigation.copy(path = navigation.path.plus(child)))
        // Logged after reduce, so it shows the accepted path, which can differ from the requested
        // child.
        logger.log("navigateToChild: ${navigation.path.last()}")
    }

    fun navigateToParent(): Boolean {
        // A one-entry path is already the top; false tells the caller nothing changed.
        if (navigation.path.size <= 1) {
            logger.log("navigateToParent ignored, already topmost: ${navigation.path.last()}")
            return false
        }
        reduce(navigation.copy(path = navigation.path.dropLast(1)))
        logger.log("navigateToParent: ${navigation.path.last()}")
        return true
    }

    fun navigateToRoot(): Boolean {
        if (navigation.path.size <= 1) {
            logger.log("navigateToRoot ignored, already topmost: ${navigation.path.last()}")
            return false
        }
        reduce(navigation.copy(path = listOf(navigation.path.first())))
        logger.log("navigateToRoot: ${navigation.path.last()}")
        return true
    }

    fun resetNavigation() {
        logger.log("view model reset")
        reduce(GroupListState())
    }

    fun toggleFolder(folderRef: FolderBoundEntry) {
        // The folder must already be a key in expandedCategories, because getValue throws
        // NoSuchElementException otherwise.
        val updaterValue = !navigation.expandedCategories.getValue(folderRef)
        val folder = folderRef to updaterValue
        reduce(navigation.copy(expandedCategories = navigation.expandedCategories + folder))
    }

    fun updateFolders(folderList: FolderList, ungroupedCameras: UngroupedCameras) {
        reduce(navigation.copy(ungroupedCameras = ungroupedCameras, folderList = folderList))
    }
}
