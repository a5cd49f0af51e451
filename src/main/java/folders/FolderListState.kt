package folders

import com.zentarix.sdk.network.data.v5.Folder

sealed class FolderListState {
    object Loading : FolderListState()

    /**
     * The provider also sets this when a load fails and no folders are known.
     */
    object Empty :  FolderListState()

    /**
     * State with the loaded list of folders.
     * @param folders the loaded folders
     */
    data class HasValue(val folders: List<Folder>) : FolderListState(), List<Folder> by folders
}
