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
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.getoco.cloudclient.R
import com.zentarix.client.api.ApiHolder
import com.zentarix.client.databinding.CamerasGroupsBinding
import com.zentarix.client.domain.settings.NotificationSettingsInteractor
import com.zentarix.client.model.CameraMap
import com.zentarix.client.model.usecases.GroupsInfoStatusResolver
import com.zentarix.client.playback.PlaybackController
import com.zentarix.client.ui.AlertDialogs
import com.zentarix.client.ui.BaseCamerasActivity
import com.zentarix.client.ui.EmailConfirmationDisclaimerFragment
import com.zentarix.client.ui.PlaybackLauncher
import com.zentarix.client.ui.cameras.CameraRepository
import com.zentarix.client.ui.cameras.UngroupedCamerasAdapter
import com.zentarix.client.ui.groups.data.CameraEntry
import com.zentarix.client.ui.groups.data.FolderRef
import com.zentarix.client.ui.groups.data.GroupEntry
import com.zentarix.client.ui.groups.data.GroupPath
import com.zentarix.client.ui.groups.data.UngroupedCameraIds
import com.zentarix.client.ui.groups.model.GroupsModel
import com.zentarix.client.ui.groups.model.GroupsUpdater
import com.zentarix.client.utility.ResourceText
import com.zentarix.client.utility.ActivityUtils
import com.zentarix.client.utility.cameralist.CameraListListener
import com.zentarix.client.utility.cameralist.CamerasPresenter
import com.zentarix.client.utility.cameralist.showCameraMenu
import com.zentarix.client.utility.requests.ApiRequests
import com.zentarix.client.utility.requests.launchSafe
import com.zentarix.client.widget.ActionsDialog
import com.zentarix.common.data.camera.PlaybackPosition
import logging.Logger
import com.zentarix.sdk.network.data.v4.camera.Camera
import com.zentarix.sdk.network.data.v5.Folder
import com.zentarix.sdk.network.data.v5.FolderList
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.zentarix.sdk.network.networkcall.adopt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import java.util.concurrent.atomic.AtomicLong

/**
 * Shows groups (folders), categories and cameras
 */
class GroupListActivity: BaseCamerasActivity<CamerasPresenter>(), CameraListListener {

    private lateinit var groupsUpdater: GroupsUpdater
    private lateinit var viewModel: GroupListViewModel

    private val logger: Logger by inject()
    private val groupsModel: GroupsModel by inject()
    private val playbackController: PlaybackController by inject()

    private lateinit var homeViewMenu: View
    private lateinit var otherFoldersMenu: View
    private lateinit var emailMessageContainer: FragmentContainerView
    private lateinit var ungroupedCamerasAdapter: UngroupedCamerasAdapter

    // view binding
    private lateinit var binding: CamerasGroupsBinding

    private var currentFolder: FolderRef? = null
    private var currentPath : List<FolderRef>? = null
    private var activeDialog: ActionsDialog<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityUtils.applyTheme(this)
        ActivityUtils.applyScreenSettings(this)

        setPresenter(CamerasPresenter(this, helper, get<NotificationSettingsInteractor>()))

        binding = CamerasGroupsBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }

        setHomeEnabled(true)
        title = ResourceText.get(R.string.groups_title, this)

        emailMessageContainer = findViewById(R.id.email_confirmation_lo_wrapper)

        // View Model for groups
        viewModel = ViewModelProviders.of(this).get(GroupListViewModel::class.java)

        binding.groupsRecyclerView.run {
            layoutManager = LinearLayoutManager(this@GroupListActivity)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

            adapter = GroupsAdapter(
                    userProperties,
                    cameraRepository,
                    playbackControllerHolder,
                    appUserRepository,
                    get<NotificationSettingsInteractor>(),
                    statusHolder,
                    ::onFolderClicked,
                    ::onCategoryExpanderClicked,
                    ::onCameraClicked
            ).also {
                // The adapter is itself an observer of the same state, so list content follows the
                // path state without going through pathObserver.
                viewModel.state().observe(this@GroupListActivity, it)
            }
        }

        viewModel.state().observe(this@GroupListActivity, pathObserver)
        viewModel.folders().observe(this@GroupListActivity, folderStateObserver)
        viewModel.emailBanner().observe(this@GroupListActivity, ::updateEmailBannerState)

        initFoldersList()

        binding.backButton.setOnClickListener {
            onBackPressed()
        }

        binding.refreshButton.setOnClickListener {
            groupsUpdater.launchUpdate()
        }

        fun setMenuItemsClickListeners(view: View) {
            listOf(R.id.edit_group_menu_item,
                    R.id.share_group_menu_item,
                    R.id.connect_camera_menu_item)
                    .mapNotNull { view.findViewById<View?>(it) }.forEach {
                        it.setOnClickListener(::onMenuItemClickListener)
                    }
        }

        // Both menu views are inflated once with no parent and reused by showFolderMenu for every
        // dialog.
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

        ungroupedCamerasAdapter = UngroupedCamerasAdapter(
                this,
                userProperties,
                resources.displayMetrics.density,
                statusHolder,
                cameraRepository,
                helper,
                playbackControllerHolder,
                appUserRepository,
                get<NotificationSettingsInteractor>()
            )
            .also {
                binding.ungroupedCamerasList.setAdapter(it)
            }
    }

    private fun initFoldersList() {
        // These values are read before launching, so the background block works on a snapshot
        // rather than re-reading the activity's fields.
        val folders = groupsModel.folders()
        val userInfo = appUserRepository.appUserLiveData.asLiveData().value?.user
        val repository = cameraRepository
        val isAccessible = repository.isAccessible

        val userPresent: Boolean = userInfo != null

        if (folders != null && userPresent) {
            GlobalScope.launchSafe(Dispatchers.IO) {
                // buildGroupsState reads cameraRepository.cameras(), so the repository is loaded
                // first when it is not yet accessible.
                if (!isAccessible) {
                    ApiRequests.callAwait {
                        repository.handle(it)
                    }
                }

                logger.log("data present")
                val state: NetworkCallState.Succeeded<List<Folder>> = NetworkCallState.Succeeded(null, folders)
                val groups = buildGroupsState(folders)
                // The view model is updated on the main thread.
                withContext(Dispatchers.Main) {
                    viewModel.update(groups, state)
                }
            }
        }

        // Both the refresh button and pathObserver use groupsUpdater. Observers registered in
        // onCreate only receive values once the activity is started, which is after this
        // assignment.
        groupsUpdater = GroupsUpdater(
                this,
                appUserRepository,
                repository,
                groupsModel,
                onFoldersUpdated.adopt(),
                get<GroupsInfoStatusResolver>(),
                onUngroupedCamerasUpdated.adopt())
    }

    // splits cameras that are in no folder into owned and shared ones
    private fun buildGroupsState(folders: List<Folder>): UngroupedCameraIds {
        // partition yields (owners, others). toList turns the pair into a two-item list so it can
        // be mapped to ids and destructured. For example, cameras A (owned, no folder), B (shared,
        // in a folder) and C (shared, no folder) give owned=[A] and shared=[C].
        val (owned, shared) = cameraRepository.cameras().entries
                .filter { FolderList(folders).findFoldersWithCamera(it.key).isEmpty() }
                .partition { it.value.first.isOwner }
                .toList()
                .map { entries -> entries.map { it.key } }
        return UngroupedCameraIds(owned, shared)
    }

    private fun isUngroupedShown(): Boolean =
            viewModel.state().value?.path?.last()?.isUngrouped == true

    private fun onFolderClicked(v: View?, folder: Folder) {
        // The menu icon opens the folder menu. Any other click opens the folder.
        if (v?.id == R.id.menuImageView) {
            showFolderMenu(folder.name, false)
        } else {
            val folderEntry = FolderRef.from(folder)
            logger.log("child clicked: $folder -> $folderEntry")
            viewModel.selectFolder(folderEntry)
        }
    }

    private fun onCategoryExpanderClicked(v: View?, category: GroupEntry.Category) {
        logger.log("expander clicked: $category")
        viewModel.toggleCategory(category)
    }

    private fun onCameraClicked(v: View?, cameraId: String) {
        logger.log("camera clicked: $cameraId")

        // The menu button opens the camera menu. Other clicks start playback.
        if (v?.id == R.id.menuButton) {
            cameraRepository.cameras()[cameraId]?.let {
                val notificationSettings = get<NotificationSettingsInteractor>().getCameraNotificationSettingsOrNull(cameraId)
                showCameraMenu(
                    this,
                    it.first,
                    it.second,
                    notificationSettings,
                    null,
                    helper,
                    cameraRepository,
                    appUserRepository.appUserLiveData.asLiveData().value?.user,
                    isSelectionEnabled())
            }
        } else {
            // The camera id is parsed into the server id and camera index the launcher takes.
            val pos = PlaybackPosition.parse(cameraId)
            val serverId = pos.serverId
            val cameraIndex = pos.cameraIndex

            // Current playback is stopped before the player screen is launched.
            playbackController.stop()

            PlaybackLauncher("GroupListActivity", cameraRepository, helper).run {
                setCamera(serverId, cameraIndex)

                start(this@GroupListActivity)
            }
        }
    }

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
                closeDialogAndConnect()
            }
        }

        // Runs after any menu item, including ids not matched above, so the folder dialog always
        // closes.
        dismissActiveDialog()
    }

    // ---------------------------------

    private fun updateEmailBannerState(show: Boolean) {
        emailMessageContainer.visibility = if (show) View.VISIBLE else View.GONE
        supportFragmentManager.run {
            if (show) {
                beginTransaction()
                    .add(emailMessageContainer.id, EmailConfirmationDisclaimerFragment.newInstance(), EmailConfirmationDisclaimerFragment::class.java.canonicalName)
                    .commit()
            }
        }
    }

    private fun currentFolderChanged(currentFolderRef: FolderRef, path: List<FolderRef>): Boolean {
        // True only when the folder itself changed. The path is stored regardless, so
        // updateToolbar always sees the latest path.
        val changed = currentFolder != currentFolderRef
        currentFolder = currentFolderRef
        currentPath = path
        return changed
    }

    override fun updateToolbar() {
        val path = currentPath
        // A path deeper than the root gets a back arrow. Otherwise the drawer icon is shown.
        if (path != null && path.size > 1) {
            showBackNavigation()
            toolbar?.setNavigationOnClickListener {
                onBackPressed()
            }
            return
        }

        showDrawerNavigation()
        toolbar?.setNavigationOnClickListener {
            openDrawer()
        }
    }

    private val pathObserver = Observer<GroupPath> { groupPath ->
        val path = groupPath?.path

        logger.log("Path changed: $path")

        // Relies on every emitted GroupPath having a non-empty path. last() throws on an empty
        // list.
        val currentFolder = path!!.last()

        if (currentFolderChanged(currentFolder, path)) {
            val groupModel = groupsModel
            // A real folder reloads just that folder. Virtual entries (categories, ungrouped)
            // reload the whole folder list.
            if (currentFolder is FolderRef.Folder) {
                logger.log("start update single folder: ${currentFolder.id}")
                groupModel.requestSingle(currentFolder.id)
            } else {
                logger.log("start update all folders: ${currentFolder.id}")
                groupsUpdater.launchUpdate()
            }
        }

        // A path of zero or one entries is the home screen.
        val isHomeScreen = path.size <= 1

        // making UI
        val titles = if (!isHomeScreen) {
            val folderList = viewModel.groupsState().folders()
            val groupFolders = path.filterIsInstance<FolderRef.Folder>()
            // No real folder in the path means a virtual one. The title comes from the category
            // plus an "ungrouped" suffix, e.g. shared and ungrouped gives [shared, ungrouped].
            if (groupFolders.isEmpty()) {
                when (currentFolder.category!!) {
                    GroupEntry.Category.SHARED -> {
                        listOf(R.string.groups_virtual_folder_shared)
                    }
                    else -> listOf(R.string.groups_virtual_folder_owned)
                }.let {
                    it + (if (currentFolder.isUngrouped!!) listOf(R.string.groups_virtual_folder_ungrouped) else emptyList())
                }.map {
                    ResourceText.get(it, this)
                }
            } else {
                // The first real folder decides the prefix. The owner's root folder is "owned". A
                // folder that is found is "owned" when its ownerId matches the token's owner,
                // otherwise "shared". A folder that is not found is "shared".
                val requestedFolder = groupFolders.first()
                val realFolder: Folder? = folderList.findFolder(requestedFolder.id)
                val theRootFolder = realFolder?.isOwnerRoot() ?: false
                listOf(
                        ResourceText.get(when {
                            theRootFolder -> R.string.groups_virtual_folder_owned
                            requestedFolder.id == realFolder?.id -> {
                                val accessToken = ApiHolder.get(this).accessToken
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

        if (titles.size > 1) {
            val title = titles.last()
            // The last title becomes the title and the rest form the subtitle. For example,
            // [Owned, Garage, Door] gives title "Door" and subtitle "Owned / Garage /".
            val subtitle = titles.dropLast(1).joinToString(" / ", postfix = " /")

            this.title = title
            this.subtitle = subtitle
            showSubtitle()

            logger.log("Path title: $title, subtitle: $subtitle")
        } else {
            this.title = titles.first()
            this.subtitle = null
            logger.log("Path title: $title, no subtitle")
        }

        binding.groupsRecyclerView.setBackgroundColor(ContextCompat.getColor(this,
                if (isHomeScreen && viewModel.groupsState().isRoot()) R.color.colorGrayBg else R.color.white))

        updateToolbar()

        logger.log("Navigation for HOME screen: $isHomeScreen")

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
        if (currentFolder.isUngrouped == true) {
            // ungrouped cameras
            val currentGroups = groupPath.entries

            // For ungrouped cameras, missing entries count as empty.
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
            val isPhantom = groupPath.entries == null
            val currentGroups = groupPath.entries
            // Elsewhere, null entries mean "not loaded yet" (phantom texts), while a non-null
            // empty list means truly empty.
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
     * Lazy, because binding is only assigned in onCreate.
     */
    private val statusViewMap: Map<CallStatus, ViewGroup> by lazy {
        mapOf(CallStatus.PREPARED to binding.statusPrepared,
                CallStatus.SUCCEEDED to binding.statusSucceeded,
                CallStatus.FAILED to binding.statusFailed)
    }

    private val folderStateObserver = Observer<NetworkCallState<List<Folder>>> { state ->
        logger.log("got state: $state")

        val groupsState = viewModel.groupsState()
        val infoStatus = groupsInfo.currentStatus()

        // While an update is running, a Prepared state is dropped so the folders already on screen
        // are not replaced by the loading view.
        if (state is NetworkCallState.Prepared && groupsState.isUpdating()) {
            logger.log("state ignored: $state")
        } else if (
                    state is NetworkCallState.Succeeded && !groupsState.isLoaded()
                    || !infoStatus.isGroupsViewAvailable()) {
            logger.log("state: marketing")
            statusViewMap.values.forEach { it.visibility = View.INVISIBLE }
            binding.marketingView.visibility = View.VISIBLE
        } else {
            binding.marketingView.visibility = View.INVISIBLE

            // a failed request keeps showing the already loaded folders
            val status = when {
                // A failed refresh with folders already loaded keeps the success view, so the user
                // still sees those folders.
                state is NetworkCallState.Failed && !groupsState.folders().isEmpty() -> CallStatus.SUCCEEDED
                else -> state?.status
            }

            statusViewMap.forEach {
                val visibility = if (status == it.key) View.VISIBLE else View.INVISIBLE
                logger.log("view ${it.value} visibility --> $visibility")
                it.value.visibility = visibility
            }

            if (status == CallStatus.FAILED) {
                logger.log("error view: ${state?.e}")
                binding.errorDescription.text = errorMessage(state?.e)
            }
        }

        // onCreateOptionsMenu reads the marketing view's visibility, so the menu must be rebuilt
        // after it changes.
        invalidateOptionsMenu()
    }

    // ---------------------------------

    private val lastUngroupedUpdate = AtomicLong(0L)

    private val onFoldersUpdated: (NetworkCallState<List<Folder>>) -> Unit = { state ->
        if (isUngroupedShown()) {
            refreshUngroupedCameras()
        }

        val groups = if (state is NetworkCallState.Succeeded) {
            buildGroupsState(state.value)
        } else {
            // A non-successful state clears the ungrouped id lists.
            UngroupedCameraIds(emptyList(), emptyList())
        }
        viewModel.update(groups, state)

        if (state.status == CallStatus.SUCCEEDED) {
            updateCameras(cameraRepository.cameras())
            // Playback starts only when some folders came back and the activity is resumed, so a
            // result arriving while paused does not start it.
            if (!state.v.isNullOrEmpty() && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                playbackController.start()
            }
        }
    }

    private val onUngroupedCamerasUpdated: (NetworkCallState<CameraMap>) -> Unit = { state ->
        if (state is NetworkCallState.Succeeded && isUngroupedShown()) {
            // Adapter and view changes must run on the main thread. Posting ensures that whatever
            // thread delivers the callback.
            Handler(Looper.getMainLooper()).post {
                ungroupedCamerasAdapter.setCameras(
                        state.value,
                        camerasLayoutSetting.get(),
                        CameraRepository.buildCameraItems(state.value.list, isSelectionEnabled()))
                ungroupedCamerasAdapter.notifyDataSetChanged()
                logger.log("updateUngroupedCamerasList list UPDATED: ${state.value.size}")

                binding.emptyListView.visibility = View.INVISIBLE
                binding.groupsRecyclerView.visibility = View.INVISIBLE
                binding.ungroupedCamerasList.visibility = View.VISIBLE
                logger.log("ungrouped cameras fetched and showed")
            }
        }
    }

    override fun updateCameraView(camera: Camera, uiUpdater: Runnable) {
        runOnUiThread { uiUpdater.run() }
    }

    override fun onCameraListClick(cameraId: String, caller: String?) {
        playbackController.stop()

        PlaybackLauncher("GroupListActivity::startPlayback", cameraRepository, helper).run {
            setCameraId(cameraId)
            start(this@GroupListActivity)
        }
    }

    // method is not implemented
    override fun onStreamsRequested(cameras: CameraMap, unsupportedCameras: CameraMap, requestsParams: Collection<CamerasPresenter.Request>?, enable: Boolean, mode: Int) {}
    // method is not implemented
    override fun onStreamsReleased() {}
    // method is not implemented
    override fun onStreamingStateChanged(mode: Int, enable: Boolean, duration: Long, cameras: CameraMap?) {}

    private fun refreshUngroupedCameras() {
        // Locking keeps the time check, the fetch and the timestamp update together when several
        // callers arrive at once.
        synchronized(lastUngroupedUpdate) {
            val timestamp = System.currentTimeMillis()
            val timeDelta = timestamp - lastUngroupedUpdate.get()
            // Throttle: skip the request if the last one went out between 1 ms and 5 s ago. For
            // example, with the last request at 10000 and now 13000, dt=3000 is skipped; at 15001,
            // dt=5001 goes through. A dt of 0 or below is not throttled.
            if (timeDelta in 1..5000) {
                logger.log("updateUngroupedCamerasList is ignored, dt=$timeDelta")
                return@synchronized
            }

            val groups = viewModel.state().value

            val isUngroupedRequested = groups?.path?.last()?.isUngrouped == true

            if (!isUngroupedRequested)
                return@synchronized

            val cameraIds = groups!!.entries?.filterIsInstance<CameraEntry>()
                    ?.map { it.cameraId } ?: emptyList()
            groupsUpdater.requestFetch(cameraIds)
            logger.log("updateUngroupedCamerasList list requested, dt=$timeDelta")
            // The timestamp is stored only after a fetch was actually requested. Returning early
            // because the ungrouped list is hidden does not start the 5 s window.
            lastUngroupedUpdate.set(timestamp)
        }
    }

    public override fun onBackPressed() {
        // The parent is the second-to-last path entry. It is null for a path of one entry or less.
        val parentGroup = viewModel.state().value?.path?.run {
            getOrNull(size - 2)
        }

        // At the top level, or when the view model cannot go up, back runs the logout scenario
        // with "finish" instead of showing a parent.
        if (parentGroup == null || !viewModel.goUp()) {
            logger.log("back pressed: call super")
            sessionManager.runLogoutScenario(null, partnerInfoRepository.partnerInfoLiveData.asLiveData().value, "finish", this)
        } else {
            logger.log("back pressed: show parent")
        }
    }

    // ---------------------

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.group_list_menu, menu)
        // The "more options" item is hidden while the marketing view is on screen.
        menu!!.findItem(R.id.action_more_options).isVisible = binding.marketingView.visibility != View.VISIBLE
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_more_options -> {
                val state = viewModel.state().value
                val currentGroup = state?.path
                // At the root (no path, or one entry) the home menu is shown, otherwise the menu
                // for other folders.
                val showHome = currentGroup != null && currentGroup.size > 1
                showFolderMenu(title.toString(), !showHome)

                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // Periodic notification-settings updates run only between onResume and onPause.
        get<NotificationSettingsInteractor>().setPeriodicUpdateEnabled(false)
    }

    override fun onResume() {
        super.onResume()
        val accessToken = ApiHolder.get(this).accessToken
        val currentUserId = accessToken?.ownerId.toString()
        // The data is reloaded when the signed-in owner differs from the one the groups were
        // loaded for.
        if (currentUserId != viewModel.groupsState().currentOwner()) {
            viewModel.refresh()
        }

        get<NotificationSettingsInteractor>().setPeriodicUpdateEnabled(true)

        // Playback restarts only if the ungrouped list holds cameras.
        if (!ungroupedCamerasAdapter.isEmpty) {
            playbackController.start()
        }
    }

    private fun dismissActiveDialog() {
        activeDialog?.dismiss()
        activeDialog = null
    }

    private fun showFolderMenu(title: String, homeView: Boolean) {
        dismissActiveDialog()
        val inflatedView = if (homeView) homeViewMenu else otherFoldersMenu
        // A view can have only one parent, and the menu view may still be attached to a previous
        // dialog. It is detached before being handed to the new one.
        if (inflatedView.parent != null) {
            (inflatedView.parent as ViewGroup).removeView(inflatedView)
        }

        activeDialog = ActionsDialog.Builder(this).run {
            this.setTitle(title)
            this.setView(inflatedView)
            this.show()
        }
    }

    private companion object
}
