/*
 * Shows a navigable tree of camera folders, virtual owned/shared categories and cameras outside
 * any folder, and starts playback or camera action dialogs from it. Folder data comes from
 * FolderListProvider and reaches the screen through onFoldersUpdated, which GroupsUpdater calls
 * from its own thread; the callback posts to the main thread to update the view model and
 * folderStates. The view model's result drives both the list adapter and pathObserver, which sets
 * titles and empty states and starts fetches when the current folder changes, while folderStates
 * drives the status and marketing panels. Cameras outside any folder are listed separately:
 * refreshUngroupedCameras requests them at most once per five seconds, and
 * onUngroupedCamerasUpdated fills that list. LiveData observers fire only once the activity is
 * started, so groupsUpdater, which onCreate sets through initFoldersList, exists before
 * pathObserver first uses it.
 */
package com.zentarix.client.ui.groups

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.zentarix.client.R
import com.zentarix.client.api.ApiHolder
import com.zentarix.client.databinding.CamerasGroupsBinding
import com.zentarix.client.domain.settings.NotificationSettingsInteractor
import com.zentarix.client.model.CameraMap
import com.zentarix.client.model.usecases.GroupsInfoStatusResolver
import com.zentarix.client.ui.AlertDialogs
import com.zentarix.client.ui.CamerasBaseActivity
import com.zentarix.client.ui.EmailConfirmationDisclaimerFragment
import com.zentarix.client.ui.PlayerLaunchBuilder
import com.zentarix.client.ui.cameras.CameraListAdapter
import com.zentarix.client.ui.cameras.CamerasProvider
import app.archive.BannerController
import app.camera.CameraId
import app.ui.groups.GroupListViewModel
import camera.groups.CameraEntry
import camera.groups.CameraGroupRef
import camera.groups.CurrentGroupState
import camera.groups.FolderBoundEntry
import camera.groups.FolderRef
import camera.groups.NamedFolderRef
import camera.groups.SharedCategory
import camera.groups.UngroupedCameras
import camera.groups.UngroupedSharedRef
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import androidx.appcompat.app.AlertDialog
import com.zentarix.client.model.usecases.NotificationSettingsStatusInteractor
import folders.FolderListProvider
import com.zentarix.client.ui.groups.model.GroupsUpdater
import com.zentarix.client.utility.ResourceText
import com.zentarix.client.utility.ActivityUtils
import com.zentarix.client.utility.cameras.CameraActionDialogs
import com.zentarix.client.utility.cameras.CameraListListener
import com.zentarix.client.utility.cameras.CameraListModel
import com.zentarix.client.utility.cameras.CameraParamRequests
import com.zentarix.client.utility.kt.NetworkCallStateProducer
import logging.Logger
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v5.Folder
import com.zentarix.sdk.network.data.v5.FolderList
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.zentarix.sdk.network.networkcall.adopt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import java.util.concurrent.atomic.AtomicLong

/**
 * Shows groups (folders), categories and cameras
 */
class GroupListActivity: CamerasBaseActivity<CameraListModel>(), CameraListListener {

    /**
     * Created in initFoldersList; runs folder refreshes and ungrouped camera fetches and reports
     * back through onFoldersUpdated and onUngroupedCamerasUpdated.
     */
    private lateinit var groupsUpdater: GroupsUpdater
    /**
     * Owns the navigation path and its result; each CurrentGroupState carries the path and the
     * entries shown for its last element.
     */
    private lateinit var viewModel: GroupListViewModel

    /**
     * A null folders value means folders are not loaded yet; pathObserver shows the phantom texts
     * in that case and folderStateObserver may show the marketing view.
     */
    private val groupsModel: FolderListProvider by inject()
    // the folder list request's states, as onFoldersUpdated gets them
    private val folderStates = MutableLiveData<NetworkCallState<List<Folder>>>()

    /**
     * Both menu views are inflated once and reused by showFolderMenu as dialog content.
     */
    private lateinit var homeViewMenu: View
    private lateinit var otherFoldersMenu: View
    private lateinit var emailMessageContainer: FragmentContainerView
    private lateinit var ungroupedCamerasAdapter: CameraListAdapter

    // view binding
    private lateinit var binding: CamerasGroupsBinding

    /**
     * The folder and path last seen by pathObserver; currentFolder detects folder changes and
     * currentPath decides the navigation icon.
     */
    private var currentFolder: FolderRef? = null
    private var currentPath : List<FolderRef>? = null
    /**
     * At most one folder menu dialog is kept open; showFolderMenu and the menu items dismiss it
     * before anything else is shown.
     */
    private var activeDialog: AlertDialog? = null

    /**
     * Builds the screen, wires both observers and the banner flow, then creates groupsUpdater
     * through initFoldersList before the refresh button can use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityUtils.applyTheme(this)
        ActivityUtils.applyScreenSettings(this)

        setModel(CameraListModel(this, userCache(), rosterService()))

        binding = CamerasGroupsBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }

        setupToolbar(true)
        title = ResourceText.get(R.string.groups_title, this)

        emailMessageContainer = findViewById(R.id.email_confirmation_lo_wrapper)

        // View Model for groups
        viewModel = ViewModelProvider(this).get(GroupListViewModel::class.java)

        binding.groupsRecyclerView.run {
            layoutManager = LinearLayoutManager(this@GroupListActivity)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

            adapter = GroupListAdapter(
                    previewLoader,
                    cameraRepository,
                    serverListCache,
                    userRepository,
                    get<NotificationSettingsStatusInteractor>(),
                    object : GroupListAdapter.GroupClickListener {
                        // No view is passed, so the menu icon check in onFolderClicked never
                        // matches and a folder tap always navigates into the folder.
                        override fun onFolderClick(folderRef: FolderRef) = onFolderClicked(null, folderRef)
                        override fun onExpanderClick(entry: FolderBoundEntry) = onCategoryExpanderClicked(null, entry)
                        // onCameraSelect starts playback and onCameraOpen shows the camera actions
                        // dialog, as the menu flag passed to onCameraClicked decides.
                        override fun onCameraSelect(cameraId: String) = onCameraClicked(false, cameraId)
                        override fun onCameraOpen(cameraId: String) = onCameraClicked(true, cameraId)
                    }
            ).also {
                // The adapter follows the same state, so list content follows the path state
                // without going through pathObserver.
                viewModel.result.observe(this@GroupListActivity) { state -> it.submitList(state.entries) }
            }
        }

        // pathObserver handles titles, navigation icon, empty states and fetches for the same
        // result the adapter lists.
        viewModel.result.observe(this@GroupListActivity, pathObserver)
        folderStates.observe(this@GroupListActivity, folderStateObserver)
        // The banner flag is a flow; asLiveData ties its collection to this activity's lifecycle.
        get<BannerController>().needToDisplayBanner.asLiveData().observe(this@GroupListActivity, ::updateEmailBannerState)

        initFoldersList()

        binding.backButton.setOnClickListener {
            onBackPressed()
        }

        binding.refreshButton.setOnClickListener {
            groupsUpdater.launchUpdate()
        }

        // The same handler serves the edit, share and connect items of both menus; mapNotNull
        // skips any id a layout lacks.
        fun setMenuItemsClickListeners(view: View) {
            listOf(R.id.edit_group_menu_item,
                    R.id.share_group_menu_item,
                    R.id.connect_camera_menu_item)
                    .mapNotNull { view.findViewById<View?>(it) }.forEach {
                        it.setOnClickListener(::onMenuItemClickListener)
                    }
        }

        // Inflated without a parent; showFolderMenu attaches it to a dialog later.
        homeViewMenu = LayoutInflater.from(this).inflate(R.layout.groups_home_menu, null)
                .also {
                    setMenuItemsClickListeners(it)
                }

        otherFoldersMenu = LayoutInflater.from(this).inflate(R.layout.groups_other_menu, null)
                .also {
                    setMenuItemsClickListeners(it)
                }

        // ungrouped cameras
        binding.ungroupedCamerasList.setOnGroupClickListener(null)

        // This adapter gets its data only from onUngroupedCamerasUpdated.
        ungroupedCamerasAdapter = CameraListAdapter(
                this,
                previewLoader,
                cameraRepository,
                serverListCache,
                userRepository,
                get<NotificationSettingsStatusInteractor>(),
                this,
                this
            )
            .also {
                binding.ungroupedCamerasList.setAdapter(it)
            }
    }

    /**
     * When cached folders and a signed-in user are both present, shows the cached folders at once
     * from a background coroutine; in every case it creates groupsUpdater synchronously, so it
     * exists when onCreate returns.
     */
    private fun initFoldersList() {
        val folders = groupsModel.folders
        val userInfo = userRepository.userOrNull
        val repository = cameraRepository
        // Read on the main thread before the coroutine starts, so the check reflects the
        // repository at launch time.
        val isAccessible = !repository.cameraMap.isEmpty()

        val userPresent: Boolean = userInfo != null

        if (folders != null && userPresent) {
            GlobalScope.launch(Dispatchers.IO) {
                // buildGroupsState reads cameraRepository.cameraMap, so the repository is loaded
                // first when it is not yet accessible.
                if (!isAccessible) {
                    // Suspends until loadServers reports back; the result is not used, only the
                    // fact that the camera map has been filled.
                    NetworkCallStateProducer<List<com.zentarix.sdk.network.data.v4.camera.Server>>().awaitCallback {
                        repository.loadServers(it)
                    }
                }

                logger.log("data present")
                // Cached folders are wrapped as a succeeded call, so folderStateObserver treats
                // them as loaded content.
                val state: NetworkCallState.Succeeded<List<Folder>> = NetworkCallState.Succeeded(null, folders)
                val groups = buildGroupsState(folders)
                // The view model update and LiveData.setValue must run on the main thread.
                withContext(Dispatchers.Main) {
                    viewModel.updateFolders(FolderList(folders), groups)
                    folderStates.value = state
                }
            }
        }

        // The two lambdas, passed through adopt, receive the updater's folder results and its
        // ungrouped camera results.
        groupsUpdater = GroupsUpdater(
                this,
                userRepository,
                repository,
                groupsModel,
                onFoldersUpdated.adopt(),
                get<GroupsInfoStatusResolver>(),
                onUngroupedCamerasUpdated.adopt())
    }

    // splits cameras that are in no folder into owned and shared ones
    private fun buildGroupsState(folders: List<Folder>): UngroupedCameras {
        // Keeps map entries whose key appears in no folder, splits them by the owner flag of the
        // entry's first value, and turns the pair of entry lists into two key lists; for example,
        // owned cameras a in folder X and b in none, plus shared camera c in none, give owned [b]
        // and shared [c].
        val (owned, shared) = cameraRepository.cameraMap.entries
                .filter { FolderList(folders).findFoldersWithCamera(it.key).isEmpty() }
                .partition { it.value.first.isOwner }
                .toList()
                .map { entries -> entries.map { it.key } }
        return UngroupedCameras(owned, shared)
    }

    /**
     * False while the view model has no result yet; true only when the last path element is a
     * CameraGroupRef.
     */
    private fun isUngroupedShown(): Boolean =
            viewModel.result.value?.path?.last() is CameraGroupRef

    /**
     * A click on the menu icon opens the folder menu titled by the folder name, or by its id for
     * unnamed refs; any other click navigates into the folder.
     */
    private fun onFolderClicked(v: View?, folder: FolderRef) {
        if (v?.id == R.id.menuImageView) {
            showFolderMenu((folder as? NamedFolderRef)?.name ?: folder.folderId, false)
        } else {
            logger.log("child clicked: $folder")
            viewModel.navigateToChild(folder)
        }
    }

    /**
     * The view model flips the category's expanded state and emits a new result, which the adapter
     * then shows.
     */
    private fun onCategoryExpanderClicked(v: View?, category: FolderBoundEntry) {
        logger.log("expander clicked: $category")
        viewModel.toggleFolder(category)
    }

    /**
     * With menu set, the actions dialog opens only for a camera the repository knows; an unknown
     * id does nothing.
     */
    private fun onCameraClicked(menu: Boolean, cameraId: String) {
        logger.log("camera clicked: $cameraId")

        if (menu) {
            cameraRepository.cameraMap[cameraId]?.let {
                val notificationSettings = get<NotificationSettingsInteractor>().getCameraNotificationSettingsOrNull(cameraId)
                CameraActionDialogs.showCameraActionsDialog(
                    this,
                    this,
                    it.first,
                    it.second,
                    notificationSettings,
                    navigator(),
                    cameraRepository,
                    userRepository.api5User)
            }
        } else {
            // Splits the combined id into the server id and the camera index the player launch
            // needs.
            val pos = CameraId.parse(cameraId)
            val serverId = pos.serverId
            val cameraIndex = pos.cameraId

            PlayerLaunchBuilder("GroupListActivity", cameraRepository, navigator()).run {
                forServerCamera(serverId, cameraIndex)

                start(this@GroupListActivity)
            }
        }
    }

    /**
     * Edit and share show an information dialog with the first string as title and the second as
     * message; connect closes the menu and starts adding a camera.
     */
    private fun onMenuItemClickListener(v: View) {
        when (v.id) {
            R.id.edit_group_menu_item -> {
                listOf(R.string.groups_menu_edit, R.string.groups_menu_edit_message)
                    .map { ResourceText.get(it, this) }
                    .let {
                        AlertDialogs.show(this, it[1], it[0])
                    }
            }
            R.id.share_group_menu_item -> {
                listOf(R.string.groups_menu_share, R.string.groups_menu_share_message)
                    .map { ResourceText.get(it, this) }
                    .let {
                        AlertDialogs.show(this, it[1], it[0])
                    }
            }
            R.id.connect_camera_menu_item -> {
                dismissActiveDialog()
                startAddCamera()
            }
        }

        // Runs for every id, so the folder menu closes after any item is tapped.
        dismissActiveDialog()
    }

    // ---------------------------------

    private fun updateEmailBannerState(show: Boolean) {
        emailMessageContainer.visibility = if (show) View.VISIBLE else View.GONE
        supportFragmentManager.run {
            if (show && findFragmentByTag(EmailConfirmationDisclaimerFragment::class.java.canonicalName) == null) {
                beginTransaction()
                    .add(emailMessageContainer.id, EmailConfirmationDisclaimerFragment.newInstance(), EmailConfirmationDisclaimerFragment::class.java.canonicalName)
                    .commit()
            }
        }
    }

    /**
     * Records the new folder and path on every call and reports whether the folder differs by
     * equals from the previous one; the first call returns true because currentFolder starts as
     * null.
     */
    private fun currentFolderChanged(currentFolderRef: FolderRef, path: List<FolderRef>): Boolean {
        val changed = currentFolder != currentFolderRef
        currentFolder = currentFolderRef
        currentPath = path
        return changed
    }

    /**
     * A path deeper than one element gets a back arrow that walks up through onBackPressed; the
     * root keeps the default indicator, which opens the drawer.
     */
    override fun updateNavigationIcon() {
        val path = currentPath
        if (path != null && path.size > 1) {
            setHomeIndicatorRes(R.drawable.vector_arrow_back)
            toolbar?.setNavigationOnClickListener {
                onBackPressed()
            }
            return
        }

        restoreHomeIndicator()
        toolbar?.setNavigationOnClickListener {
            openDrawer()
        }
    }

    /**
     * Runs for every emitted result, including re-emissions for the same folder after an expander
     * toggle.
     */
    private val pathObserver = Observer<CurrentGroupState> { groupPath ->
        val path = groupPath?.path

        logger.log("Path changed: $path")

        // Expects every emitted state to carry a non-empty path; its last element is the folder
        // being shown.
        val currentFolder = path!!.last()

        // Fetches only when the folder changes: a named folder is requested alone, a virtual one
        // triggers a full update.
        if (currentFolderChanged(currentFolder, path)) {
            val groupModel = groupsModel
            if (currentFolder is NamedFolderRef) {
                logger.log("start update single folder: ${currentFolder.folderId}")
                groupModel.requestSingle(currentFolder.folderId)
            } else {
                logger.log("start update all folders: ${currentFolder.folderId}")
                groupsUpdater.launchUpdate()
            }
        }

        val isHomeScreen = path.size <= 1

        // making UI
        val titles = if (!isHomeScreen) {
            val folderList = FolderList(groupsModel.folders ?: emptyList())
            val groupFolders = path.filterIsInstance<NamedFolderRef>()
            if (groupFolders.isEmpty()) {
                when (currentFolder) {
                    SharedCategory, UngroupedSharedRef -> {
                        listOf(R.string.groups_virtual_folder_shared)
                    }
                    else -> listOf(R.string.groups_virtual_folder_owned)
                }.let {
                    it + (if (currentFolder is CameraGroupRef) listOf(R.string.groups_virtual_folder_ungrouped) else emptyList())
                }.map {
                    ResourceText.get(it, this)
                }
            } else {
                // The first named folder decides the prefix: owned if it is the user's own root
                // folder or its ownerId equals the token's owner id, otherwise shared, also when
                // the folder is not found; all folder names follow.
                val requestedFolder = groupFolders.first()
                val realFolder: Folder? = folderList.findFolder(requestedFolder.folderId)
                val theRootFolder = realFolder != null && realFolder == folderList.findOwnRootFolder()
                listOf(
                        ResourceText.get(when {
                            theRootFolder -> R.string.groups_virtual_folder_owned
                            // Matches only when the folder was found, so realFolder is non-null
                            // inside this branch.
                            requestedFolder.folderId == realFolder?.id -> {
                                val accessToken = ApiHolder.get(this).accessToken
                                // Without a token the string is "null".
                                val currentUserId = accessToken?.ownerId.toString()
                                if (realFolder.ownerId == currentUserId) {
                                    R.string.groups_virtual_folder_owned
                                } else {
                                    R.string.groups_virtual_folder_shared

                                }
                            }
                            else -> R.string.groups_virtual_folder_shared
                        }, this)
                ) + groupFolders.map { it.name }
            }
        } else {
            listOf(ResourceText.get(R.string.groups_title, this))
        }

        // For titles [owned label, A, B] the title becomes "B" and the subtitle "owned label / A
        // /".
        if (titles.size > 1) {
            val title = titles.last()
            val subtitle = titles.dropLast(1).joinToString(" / ", postfix = " /")

            this.title = title
            setSubtitle(subtitle)

            logger.log("Path title: $title, subtitle: $subtitle")
        } else {
            this.title = titles.first()
            setSubtitle(null)
            logger.log("Path title: $title, no subtitle")
        }

        // Grey only at the home screen while the navigation path is at most one element; every
        // deeper level is white.
        binding.groupsRecyclerView.setBackgroundColor(ContextCompat.getColor(this,
                if (isHomeScreen && viewModel.navigation.path.size <= 1) R.color.colorGrayBg else R.color.white))

        updateNavigationIcon()

        logger.log("Navigation for HOME screen: $isHomeScreen")

        // True gives the empty texts, false the phantom texts used while folders are not yet
        // loaded; both hide the folder list.
        fun showEmptyListState(isEmpty: Boolean) {
            val strings = if (isEmpty) {
                listOf(R.string.groups_empty_state_title, R.string.groups_empty_state_description)
            } else {
                listOf(R.string.groups_phantom_state_title, R.string.groups_phantom_state_description)
            }.map { ResourceText.get(it, this) }

            binding.emptyListTitle.text = strings[0]
            binding.emptyListDescription.text = strings[1]

            binding.emptyListView.visibility = View.VISIBLE
            binding.groupsRecyclerView.visibility = View.INVISIBLE
        }

        // ungrouped cameras
        if (currentFolder is CameraGroupRef) {
            // ungrouped cameras
            val currentGroups: List<*>? = groupPath.entries

            val isEmpty = currentGroups?.isEmpty() ?: true
            if (isEmpty) {
                // showing empty list state
                showEmptyListState(true)
            } else {
                logger.log("List view: ungrouped")
                refreshUngroupedCameras()
            }

            binding.ungroupedCamerasList.visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
            binding.groupsRecyclerView.visibility = View.INVISIBLE
        } else {
            binding.ungroupedCamerasList.visibility = View.INVISIBLE

            // extracting groups
            val isPhantom = groupsModel.folders == null
            val currentGroups = groupPath.entries
            // Folders not loaded yet mean the phantom texts, while a loaded but empty list means
            // truly empty.
            val isEmpty = currentGroups != null && currentGroups.isEmpty()

            if (!isPhantom && !isEmpty) {
                binding.emptyListView.visibility = View.INVISIBLE
                binding.groupsRecyclerView.visibility = View.VISIBLE
                logger.log("List (not empty) state is shown")
            } else {
                showEmptyListState(isEmpty)
                logger.log("Empty state is shown, is phantom: $isPhantom")
            }
        }
    }

    /**
     * Lazy because binding is only set in onCreate; a status outside these three leaves every
     * panel hidden.
     */
    private val statusViewMap: Map<CallStatus, ViewGroup> by lazy {
        mapOf(CallStatus.PREPARED to binding.statusPrepared,
                CallStatus.SUCCEEDED to binding.statusSucceeded,
                CallStatus.FAILED to binding.statusFailed)
    }

    /**
     * A Prepared state while folders are loaded is ignored, so a refresh keeps the current panel;
     * success without folders, or a resolver that denies the groups view, shows the marketing
     * view; any other state selects one status panel.
     */
    private val folderStateObserver = Observer<NetworkCallState<List<Folder>>> { state ->
        logger.log("got state: $state")

        val isLoaded = groupsModel.folders != null
        val infoStatus = get<GroupsInfoStatusResolver>().solve(userRepository.userOrNull, groupsModel.folders)

        if (state is NetworkCallState.Prepared && isLoaded) {
            logger.log("state ignored: $state")
        } else if (
                    state is NetworkCallState.Succeeded && !isLoaded
                    || !infoStatus.isGroupsViewAvailable()) {
            logger.log("state: marketing")
            statusViewMap.values.forEach { it.visibility = View.INVISIBLE }
            binding.marketingView.visibility = View.VISIBLE
        } else {
            binding.marketingView.visibility = View.INVISIBLE

            // a failed request keeps showing the already loaded folders
            val status = when {
                // Example: a Failed state with three folders loaded shows the succeeded panel and
                // sets no error text.
                state is NetworkCallState.Failed && !groupsModel.folders.isNullOrEmpty() -> CallStatus.SUCCEEDED
                else -> state?.status
            }

            statusViewMap.forEach {
                val visibility = if (status == it.key) View.VISIBLE else View.INVISIBLE
                logger.log("view ${it.value} visibility --> $visibility")
                it.value.visibility = visibility
            }

            if (status == CallStatus.FAILED) {
                logger.log("error view: ${state?.networkError}")
                binding.errorDescription.text = describeNetworkError(state?.networkError)
            }
        }

        // Rebuilds the options menu, since the more-options item is hidden whenever the marketing
        // view is visible.
        invalidateOptionsMenu()
    }

    // ---------------------------------

    private val lastUngroupedUpdate = AtomicLong(0L)

    /**
     * Builds the ungrouped split on the caller's thread, then posts it to the main thread; when a
     * state carries no payload, the provider's current folders are used instead.
     */
    private val onFoldersUpdated: (NetworkCallState<List<Folder>>) -> Unit = { state ->
        if (isUngroupedShown()) {
            refreshUngroupedCameras()
        }

        val groups = if (state is NetworkCallState.Succeeded) {
            buildGroupsState(state.value)
        } else {
            UngroupedCameras(emptyList(), emptyList())
        }
        // The updater calls back on its own thread; the view model and the states are main-thread.
        Handler(Looper.getMainLooper()).post {
            viewModel.updateFolders(FolderList(state.payload ?: groupsModel.folders ?: emptyList()), groups)
            folderStates.value = state
        }

        if (state.status == CallStatus.SUCCEEDED) {
            // Passes the refreshed camera map to the base activity on the UI thread after each
            // successful folder load.
            runOnUiThread { onCamerasLoaded(cameraRepository.cameraMap) }
        }
    }

    /**
     * Results are dropped unless the call succeeded and the ungrouped list is shown, checked on
     * the caller's thread; the adapter is filled and the list made visible on the main thread.
     */
    private val onUngroupedCamerasUpdated: (NetworkCallState<CameraMap>) -> Unit = { state ->
        if (state is NetworkCallState.Succeeded && isUngroupedShown()) {
            Handler(Looper.getMainLooper()).post {
                ungroupedCamerasAdapter.setData(
                        state.value,
                        displayModePreference().get(),
                        CamerasProvider.hasOneCameraPerServer(state.value.list),
                        null)
                ungroupedCamerasAdapter.notifyDataSetChanged()
                logger.log("updateUngroupedCamerasList list UPDATED: ${state.value.size}")

                binding.emptyListView.visibility = View.INVISIBLE
                binding.groupsRecyclerView.visibility = View.INVISIBLE
                binding.ungroupedCamerasList.visibility = View.VISIBLE
                logger.log("ungrouped cameras fetched and showed")
            }
        }
    }

    /**
     * Callers may run off the main thread, so the UI update is moved to it.
     */
    override fun onCameraParamChangedSuccessfully(camera: Camera, uiUpdater: Runnable) {
        runOnUiThread { uiUpdater.run() }
    }

    /**
     * Starts playback for the given camera id; the caller argument is not used.
     */
    override fun openCamera(cameraId: String, caller: String?) {
        PlayerLaunchBuilder("GroupListActivity::startPlayback", cameraRepository, navigator()).run {
            setCameraId(cameraId)
            start(this@GroupListActivity)
        }
    }

    // method is not implemented
    override fun runParamRequests(cameras: CameraMap, unsupportedCameras: CameraMap, requestsParams: Collection<CameraParamRequests.Request>?, enable: Boolean, mode: Int) {}
    // method is not implemented
    override fun onDataChanged() {}
    // method is not implemented
    override fun onParamChangeRequested(mode: Int, enable: Boolean, duration: Long, cameras: CameraMap?) {}
    // method is not implemented
    override fun onSelectionChanged() {}
    // method is not implemented
    override fun doUpdateRoster() {}
    // method is not implemented
    override fun scheduleRosterUpdate() {}

    /**
     * Synchronized because it runs from pathObserver on the main thread and from onFoldersUpdated
     * on the updater's thread; a request 1 to 5000 ms after the last one is skipped, so with the
     * last request at 10000 a call at 13000 (dt 3000) is ignored and one at 16000 (dt 6000)
     * proceeds.
     */
    private fun refreshUngroupedCameras() {
        synchronized(lastUngroupedUpdate) {
            val timestamp = System.currentTimeMillis()
            val timeDelta = timestamp - lastUngroupedUpdate.get()
            if (timeDelta in 1..5000) {
                logger.log("updateUngroupedCamerasList is ignored, dt=$timeDelta")
                return@synchronized
            }

            val groups = viewModel.result.value

            // The timestamp is saved only when a fetch is actually requested, so calls made while
            // another view is shown do not start the five-second window.
            val isUngroupedRequested = groups?.path?.last() is CameraGroupRef

            if (!isUngroupedRequested)
                return@synchronized

            // Non-null here because the CameraGroupRef check above needs a result; only
            // CameraEntry items contribute ids.
            val cameraIds = groups!!.entries?.filterIsInstance<CameraEntry>()
                    ?.map { it.cameraId } ?: emptyList()
            groupsUpdater.requestFetch(cameraIds)
            logger.log("updateUngroupedCamerasList list requested, dt=$timeDelta")
            lastUngroupedUpdate.set(timestamp)
        }
    }

    /**
     * At the root, or when the view model cannot go up, the logout scenario runs with "finish"
     * instead of the default back handling.
     */
    public override fun onBackPressed() {
        val parentGroup = viewModel.result.value?.path?.run {
            getOrNull(size - 2)
        }

        if (parentGroup == null || !viewModel.navigateToParent()) {
            logger.log("back pressed: call super")
            logoutHelper().runLogoutScenario(null, "finish", this)
        } else {
            logger.log("back pressed: show parent")
        }
    }

    // ---------------------

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.group_list_menu, menu)
        // Hidden while the marketing view is visible; folderStateObserver rebuilds the menu after
        // each state.
        menu!!.findItem(R.id.action_more_options).isVisible = binding.marketingView.visibility != View.VISIBLE
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_more_options -> {
                val state = viewModel.result.value
                val currentGroup = state?.path
                // A path of one element, or no result yet, opens the home menu variant.
                val showHome = currentGroup != null && currentGroup.size > 1
                showFolderMenu(title.toString(), !showHome)

                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // Periodic notification settings updates run only while the activity is resumed.
        get<NotificationSettingsInteractor>().setPeriodicUpdateEnabled(false)
    }

    override fun onResume() {
        super.onResume()
        val accessToken = ApiHolder.get(this).accessToken
        val currentUserId = accessToken?.ownerId.toString()
        // A different signed-in user resets navigation, so a previous account's folder path is not
        // kept.
        if (currentUserId != viewModel.navigation.userId) {
            viewModel.resetNavigation()
        }

        get<NotificationSettingsInteractor>().setPeriodicUpdateEnabled(true)
    }

    private fun dismissActiveDialog() {
        activeDialog?.dismiss()
        activeDialog = null
    }

    /**
     * The menu views are reused between dialogs, so each must be detached from its previous parent
     * before setView, since Android refuses to add a view that already has a parent.
     */
    private fun showFolderMenu(title: String, homeView: Boolean) {
        dismissActiveDialog()
        val inflatedView = if (homeView) homeViewMenu else otherFoldersMenu
        if (inflatedView.parent != null) {
            (inflatedView.parent as ViewGroup).removeView(inflatedView)
        }

        activeDialog = MaterialAlertDialogBuilder(this).run {
            this.setTitle(title)
            this.setView(inflatedView)
            this.show()
        }
    }

    private companion object
}
