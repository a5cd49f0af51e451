/*
 * Shows the user's cameras as a navigable folder tree. refreshCameraList waits for camera servers
 * and folder data at the same time, then loadGroups either marks the screen empty or passes
 * folders and unfoldered cameras to groupsViewModel. Each result from the view model goes through
 * emitScreenState into the screenState flow. updateScreenState collects that flow while the view
 * is started and draws the toolbar, the flipper page and the adapters. Folder clicks, expander
 * clicks, back presses and onTrigger call the view model's navigation, which leads to a new
 * result. The binding is only usable between onCreateView and onDestroyView.
 */
package com.zentarix.client.ui.groups

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import app.ext2.resetScroll
import app.navigation.Callback
import app.ui.binding.GroupsListBinding
import app.ui.groups.FolderSpacingDecoration
import app.ui.groups.GroupListViewModel
import com.google.android.material.internal.ToolbarUtils
import com.zentarix.client.R
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.model.CameraMap
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.cameras.BaseCamerasFragment
import com.zentarix.client.ui.cameras.BaseCamerasFragment.CameraListInfo
import com.zentarix.client.ui.cameras.CameraListAdapter
import camera.groups.BrowseEntry
import camera.groups.CameraEntry
import camera.groups.CameraGroupRef
import camera.groups.CurrentGroupState
import camera.groups.FolderBoundEntry
import camera.groups.FolderRef
import camera.groups.NamedFolderRef
import camera.groups.HomeCategory
import camera.groups.OwnedCategory
import camera.groups.SharedCategory
import camera.groups.UngroupedCameras
import com.zentarix.client.utility.cameras.CameraPowerPresenter
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.FolderList
import com.zentarix.sdk.network.data.v5.user.isAddCameraEnabled
import folders.FolderListProvider
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class GroupsFragment : BaseCamerasFragment(), MenuProvider, Callback,
    GroupListAdapter.GroupClickListener {

    /**
     * Every variant maps to one contentFlipper page index in updateScreenState.
     */
    private sealed class ScreenState {
        object IdleState : ScreenState()
        object LoadingState : ScreenState()
        data class Empty(val isPromo: Boolean) : ScreenState()

        /**
         * path runs from the root to the open folder, so a size of 1 means the root level.
         * isUpdating is true while a refresh started from a shown folder is still running.
         */
        sealed class GroupsState : ScreenState() {
            abstract val path: List<FolderRef>
            abstract val isUpdating: Boolean

            /**
             * Lets refreshCameraList switch the updating flag without checking which folder
             * variant is current.
             */
            abstract fun copyUpdating(isUpdating: Boolean): GroupsState

            data class Groups(
                val entries: List<BrowseEntry>,
                override val path: List<FolderRef>,
                override val isUpdating: Boolean,
            ) : GroupsState() {
                override fun copyUpdating(isUpdating: Boolean): Groups =
                    copy(isUpdating = isUpdating)
            }

            data class UngroupedCamerasGroup(
                val dataInfo: CameraListInfo,
                override val path: List<FolderRef>,
                override val isUpdating: Boolean,
            ) : GroupsState() {
                override fun copyUpdating(isUpdating: Boolean): UngroupedCamerasGroup =
                    copy(isUpdating = isUpdating)
            }

            data class EmptyGroup(
                override val path: List<FolderRef>,
                override val isUpdating: Boolean,
            ) : GroupsState() {
                override fun copyUpdating(isUpdating: Boolean): EmptyGroup =
                    copy(isUpdating = isUpdating)
            }
        }
    }

    /**
     * Контроллер для запросов параметров камеры
     */
    private lateinit var _cameraParamsRequestExecutor: CameraPowerPresenter

    /**
     * Reading this before onViewCreated assigns the backing field throws
     * UninitializedPropertyAccessException.
     */
    override val cameraParamsRequestExecutor: CameraPowerPresenter
        get() = _cameraParamsRequestExecutor

    /**
     * Поставщик данных для описания структуры папок
     */
    private val folderStore: FolderListProvider by inject()

    /**
     * Источник, определяющий состояние контента
     */
    private val screenState = MutableStateFlow<ScreenState>(ScreenState.IdleState)

    /**
     * Ссылка на viewBinding
     */
    private var binding: GroupsListBinding? = null
    /**
     * Throws IllegalStateException when called outside the view lifecycle, so view work cannot
     * touch a stale binding.
     */
    private fun getBinding(): GroupsListBinding = checkNotNull(binding)

    /**
     * Адаптер списка групп для быстрого доступа
     */
    private fun getGroupsAdapter(): GroupListAdapter =
        getBinding().groupsList.adapter as GroupListAdapter

    /**
     * Адаптер списка камер для быстрого доступа
     */
    private fun getCamerasAdapter(): CameraListAdapter =
        getBinding().ungroupedCamerasList.expandableListAdapter as CameraListAdapter

    /**
     * Утилитарный метод, позволяющий задавать параметр ELLIPSIZE подзаголовку Toolbar'а.
     * Использует внутренний API библиотеки Material для доступа к view подзаголовка.
     */
    @SuppressLint("RestrictedApi")
    private fun Toolbar.setEllipsizedSubtitle(subtitle: String) {
        this.setSubtitle(subtitle)
        // Truncating at the start keeps the end of a long path, where the deepest folders are,
        // visible. If the subtitle view is not found, only the text is set.
        ToolbarUtils.getSubtitleTextView(this)?.ellipsize = TextUtils.TruncateAt.START
    }

    /**
     * Утилитарный метод позволящий в зависимости от контекста отобразить кнопку "Добавить" в Toolbar'е
     */
    private fun updateAddCameraMenuItem(menu: Menu, state: ScreenState) {
        val addCameraMenuItem = menu.findItem(R.id.menu_add_camera)
        // The button shows only on the empty screen or at the root level of the tree. It also
        // needs a non-null api5User whose isAddCameraEnabled is true, so a missing user hides it.
        val isVisible =
            if (state is ScreenState.Empty || (state is ScreenState.GroupsState && state.path.size == 1)) {
                userManager.api5User?.isAddCameraEnabled == true
            } else false
        addCameraMenuItem.isVisible = isVisible
    }

    private fun updateScreenState(state: ScreenState) {
        // Selection mode and pull-to-refresh are only available while a folder state is shown.
        val hasGroups = state is ScreenState.GroupsState

        viewModel.setSelectionAvailable(hasGroups)

        val toolbar = requireToolbarHost().toolbar

        // Example: path [HomeCategory, OwnedCategory, NamedFolderRef "A"] gives the title "A" and
        // the subtitle "<owned label> / A /". drop(1) removes only the root name, so the open
        // folder's name also ends the subtitle.
        if (state is ScreenState.GroupsState && state.path.size > 1) {
            val names = state.path.map {
                when (it) {
                    is CameraGroupRef -> getString(R.string.groups_virtual_folder_ungrouped)
                    is NamedFolderRef -> it.name
                    HomeCategory -> getString(R.string.groups_title)
                    OwnedCategory -> getString(R.string.groups_virtual_folder_owned)
                    SharedCategory -> getString(R.string.groups_virtual_folder_shared)
                }
            }

            toolbar.title = names.last()
            toolbar.setEllipsizedSubtitle(names.drop(1).joinToString(separator = " / ", postfix = " /"))
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
            toolbar.setNavigationContentDescription(androidx.appcompat.R.string.abc_action_bar_up_description)
        } else {
            toolbar.setTitle(R.string.groups_toolbar_title)
            toolbar.subtitle = null
            toolbar.navigationIcon = null
        }

        updateAddCameraMenuItem(toolbar.menu, state)

        // These indices must match the order of the children in the flipper's layout.
        getBinding().contentFlipper.displayedChild = when (state) {
            ScreenState.IdleState -> 0
            ScreenState.LoadingState -> 1
            is ScreenState.Empty -> if (state.isPromo) 3 else 2
            is ScreenState.GroupsState.EmptyGroup -> 4
            is ScreenState.GroupsState.UngroupedCamerasGroup -> 5
            is ScreenState.GroupsState.Groups -> 6
        }

        // Promo content is refreshed on every state change, not only when page 3 is shown.
        updatePromo(getBinding().promoContainer)

        getBinding().refresher.isEnabled = hasGroups

        if (hasGroups) {
            val data = state as ScreenState.GroupsState

            // The spinner is only stopped here. While isUpdating is true it is left as it is, and
            // the failure and success paths of refreshCameraList later publish a state with
            // isUpdating false.
            if(!data.isUpdating) {
                getBinding().refresher.isRefreshing = false
            }

            when(data) {
                is ScreenState.GroupsState.Groups -> {
                    getGroupsAdapter().submitList(data.entries)
                }

                is ScreenState.GroupsState.UngroupedCamerasGroup -> {
                    getCamerasAdapter().setData(data.dataInfo)
                }

                is ScreenState.GroupsState.EmptyGroup -> {}
            }
        }
    }

    /**
     * Empty entries give EmptyGroup. When the last path element is a CameraGroupRef, the screen
     * shows a camera list and otherwise the folder list. The path must not be empty when there are
     * entries, because last() throws on an empty list.
     */
    private fun emitScreenState(state: CurrentGroupState) {
        val result = if (state.entries.isEmpty()) {
            ScreenState.GroupsState.EmptyGroup(state.path, isUpdating = false)
        } else {
            if (state.path.last() is CameraGroupRef) {
                // Non-camera entries are dropped. Camera ids that cameraStore no longer knows are
                // then handled by filterCameras.
                val cameras = state.entries.filterIsInstance<CameraEntry>()
                val data = cameraStore.cameraMap.filterCameras(cameras.map { it.cameraId })

                ScreenState.GroupsState.UngroupedCamerasGroup(
                    dataInfo = CameraListInfo(
                        cameras = data,
                        listSizeType = listSizeType.value,
                        isPlainMode = data.isPlainMode(),
                    ),
                    path = state.path, isUpdating = false,
                )
            } else {
                ScreenState.GroupsState.Groups(
                    entries = state.entries,
                    path = state.path, isUpdating = false,
                )
            }
        }

        // Only the latest state is kept, and the collector in onViewCreated draws it.
        screenState.value = result
    }

    /**
     * With no cameras at all the plain empty page is shown; this method never picks the promo
     * variant. Otherwise the refresh timer is restarted and the view model builds the tree.
     */
    private fun loadGroups(map: CameraMap, list: FolderList) {
        if (map.isEmpty()) {
            screenState.value = ScreenState.Empty(isPromo = false)
        } else {
            // Runs before the view model update, so the next periodic refresh is timed from this
            // load.
            refreshTimer.onCamerasUpdated()

            groupsViewModel.updateFolders(list, map.splitCamerasByOwnership(list))
        }
    }

    private fun CameraMap.splitCamerasByOwnership(folderList: FolderList): UngroupedCameras {
        // A camera counts as unfoldered when no folder in the list contains its key. Example: c1
        // owned and in no folder, c2 shared and in no folder, c3 in a folder gives
        // UngroupedCameras(owned [c1], shared [c2]).
        val ungrouped = filterKeys { folderList.findFoldersWithCamera(it).isEmpty() }
        val (owned, shared) = ungrouped.entries.partition { it.value.first.isOwner }

        return UngroupedCameras(owned.map { it.key }, shared.map { it.key })
    }

    /**
     * Callback меню при клике
     * @param[menuItem] MenuItem который был нажат
     * @return Признак, определяющий была ли обработана данное событие
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean =
        if (menuItem.itemId == R.id.menu_add_camera) {
            openAddCameraScreen()
            true
        } else
            false

    override fun onFolderClick(folderRef: FolderRef) {
        // The view model publishes the child's contents through result, which reaches
        // emitScreenState.
        groupsViewModel.navigateToChild(folderRef)
    }

    /**
     * Создание разметки и связанных с ней view
     * @param[inflater] Утилита по созданию view
     * @param[container] Предпочтительный родитель у создаваемой view
     * @param[savedInstanceState] Предыдущее состояние фрагмента, если оно было
     * @return View созданной разметки
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = GroupsListBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    /**
     * Сброс ссылки на viewBinding
     */
    override fun onDestroyView() {
        super.onDestroyView()

        // Runs after super so base cleanup can still reach the views. From here on getBinding
        // fails fast.
        binding = null
    }

    /**
     * Пытается отобразить уже загруженные камеры и папки
     * @return true, если данные были отображены
     */
    override fun isPlainModeEnabled(): Boolean {
        // Draws from data already cached in the stores, with no network call. It needs at least
        // one camera and a non-empty folder list, and returns false so the caller can load in
        // another way.
        val map = cameraStore.cameraMap
        val list = folderStore.toFolderList()

        if (map.isNotEmpty() && !list.items.isNullOrEmpty()) {
            loadGroups(map, list)

            return true
        }

        return false
    }

    /**
     * Реализация запроса на обновление данных.
     */
    override suspend fun refreshCameraList() {
        // The updating flag is set on a shown folder state. LoadingState falls back to IdleState
        // before the request, and the catch below does the reverse on failure, so a failed first
        // load ends on the loading page.
        screenState.update { current ->
            when (current) {
                ScreenState.LoadingState -> ScreenState.IdleState
                is ScreenState.GroupsState -> current.copyUpdating(isUpdating = true)
                else -> current
            }
        }

        try {
            // coroutineScope returns only after both launches finish. If one throws, the other is
            // cancelled and the error is rethrown here. Only NetworkError is caught, and other
            // exceptions leave this method.
            coroutineScope {
                launch {
                    cameraStore.awaitServers()
                }

                launch { folderStore.updateAsync() }
            }
        } catch (networkError: NetworkError) {
            screenState.update { current ->
                when (current) {
                    ScreenState.IdleState -> ScreenState.LoadingState
                    is ScreenState.GroupsState -> current.copyUpdating(isUpdating = false)
                    else -> current
                }
            }

            // The previous content stays on screen; only the updating flag is cleared.
            return
        }

        // Read only after both updates have finished, so cameras and folders come from the same
        // refresh.
        val cameraMap = cameraStore.cameraMap
        val folderList = folderStore.toFolderList()

        (requireActivity() as MainActivity).requestDoorbellPermissionForMap(cameraMap)

        loadGroups(cameraMap, folderList)
    }

    /**
     * Обработка нажатия на иконку раскрытия/сворачивания папки с камерами
     * @param[folderRef] Сущность папки с камерами
     */
    override fun onExpanderClick(folderRef: FolderBoundEntry) {
        groupsViewModel.toggleFolder(folderRef)
    }

    override fun onResume() {
        super.onResume()

        // A null token gives the string "null", which is compared like any other id. Any mismatch
        // with the stored navigation owner sends navigation back to the root, so one account's
        // open folder is not kept for another.
        val api = createZentarixNetworkSdk().accessToken

        if (api?.ownerId.toString() != groupsViewModel.navigation.userId) {
            groupsViewModel.resetNavigation()
        }

        // The timer is restarted only when folder content is shown, not on the loading, idle or
        // empty pages.
        if(screenState.value is ScreenState.GroupsState) {
            refreshTimer.onCamerasUpdated()
        }
    }

    /**
     * Прокручивает список групп к началу, если переход к корневой папке не был выполнен
     */
    override fun onTrigger() {
        // Scrolling to the top happens only when navigateToRoot returns false, for example when
        // there was no folder level to leave.
        if (screenState.value is ScreenState.GroupsState && !groupsViewModel.navigateToRoot()) {
            getBinding().groupsList.resetScroll()
        }
    }

    /**
     * Создание связанных view после успешного создания самой разметки
     * @param[view] View разметки данного представления
     * @param[savedInstanceState] Предыдущее состояние фрагмента, если оно было
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set first, so the getter above works before any setup step or the state collector can
        // use it.
        _cameraParamsRequestExecutor = CameraPowerPresenter(this)

        setupToolbar()
        setupRefresher()
        setupErrorState()
        setupEmptyState()
        setupBackButton()
        setupPromo()
        setupCamerasList()
        setupGroupsList()


        // Collects only while the view lifecycle is at least STARTED. Because StateFlow replays
        // its current value, the screen is redrawn on each restart.
        screenState
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .onEach(::updateScreenState)
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // When the callback runs, it first tries navigateToParent to move up a level. When that
        // returns false, it is disabled while handing back to the activity, so the activity's
        // onBackPressed does not land in this callback again, and is enabled again afterwards.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            // Back first moves up one folder level. Only when there is no parent does it go to the
            // activity.
            if (!groupsViewModel.navigateToParent()) {
                this.isEnabled = false
                requireActivity().onBackPressed()
                this.isEnabled = true
            }
        }

        // LiveData delivers only while the view is active, and passes the latest result again
        // after the view is recreated.
        groupsViewModel.result.observe(viewLifecycleOwner, ::emitScreenState)

        startPeriodicalUpdate()

        analyticsTracker.trackScreen(this, "Группы")
    }

    /**
     * Вызов создания стандартного меню
     * @param[menu] Само меню
     * @param[menuInflater] Утилита для создания View
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.groups_menu, menu)

        // The state may be set before the menu exists, so the button's visibility is applied right
        // after inflating.
        updateAddCameraMenuItem(menu, screenState.value)
    }

    /**
     * Создание обработчика нажатий на кнопку возврата и его привязка к элементу
     */
    private fun setupBackButton() {
        getBinding().emptyGroupState.moveBackButton.setOnClickListener {
            // Goes through the dispatcher, so the callback in onViewCreated moves to the parent
            // folder before leaving the screen.
            requireActivity().onBackPressed()
        }
    }

    /**
     * Инициализация виджета "Пустое состояние"
     */
    private fun setupEmptyState() {
        bindEmptyState(getBinding().emptyState)
    }

    /**
     * Инициализация виджета "Состояние ошибки"
     */
    private fun setupErrorState() {
        bindErrorState(getBinding().errorState)
    }

    /**
     * Инициализация виджет promo
     */
    private fun setupPromo() {
        bindPromoState(getBinding().promoContainer)
    }

    /**
     * Инициализация состояния refresher
     */
    private fun setupRefresher() {
        bindRefresher(getBinding().refresher)
    }

    /**
     * Инициализация контента самого Toolbar
     */
    private fun setupToolbar() {
        val toolbarHost = requireToolbarHost()

        with(toolbarHost.toolbar) {
            setTitle(R.string.groups_toolbar_title)
            subtitle = null
            navigationIcon = null
        }

        // Tied to the view lifecycle, so the menu items are removed when the view is destroyed.
        toolbarHost.addMenuProvider(this, viewLifecycleOwner)
    }

    private fun setupCamerasList() {
        getBinding().ungroupedCamerasList.setAdapter(
            CameraListAdapter(
                getBinding().ungroupedCamerasList.context,
                previewLoaders,
                cameraStore,
                serverListCache,
                userManager,
                notificationSettings,
                this,
                null,
            )
        )
    }

    private fun setupGroupsList() {
        (getBinding().groupsList.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        getBinding().groupsList.addItemDecoration(FolderSpacingDecoration(resources.getDimensionPixelSize(
            R.dimen.groups_list_spacing)))

        getBinding().groupsList.adapter = GroupListAdapter(
            previewLoaders,
            cameraStore,
            serverListCache,
            userManager,
            notificationSettings,
            this,
        )
    }

    /**
     * A null folder list becomes an empty FolderList, which isPlainModeEnabled then treats as no
     * cached data.
     */
    private fun FolderListProvider.toFolderList(): FolderList = FolderList(folders ?: emptyList())

    companion object

    /**
     * Scoped to this fragment, so navigation state survives view recreation but not removal of the
     * fragment.
     */
    private val groupsViewModel: GroupListViewModel by viewModels()
}
