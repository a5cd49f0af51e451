/*
 * Turns a folder list and the user's ungrouped cameras into the flat list of entries shown for the
 * current browse position. The last element of path picks what buildItems returns: the home screen
 * with both categories, a single category, a named folder's contents, or an ungrouped camera
 * group. Folders are found by ID in folderList, and cameras are sorted by the names that the
 * injected CamerasProvider returns. Each copy of this data class recomputes categories at
 * construction, so changing the path or the expansion flags means making a new copy.
 */
package camera.groups

import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.data.v5.Folder
import com.zentarix.sdk.network.data.v5.FolderList
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import sorting.StringComparator

/**
 * Класс GroupListState предоставляет функционал для работы с группами камер, включая
 * получение общих и своих камер пользователя, а также организацию групп камер в
 * виде древовидной структуры.
 */
data class GroupListState(
    private val ungroupedCameras: UngroupedCameras = UngroupedCameras(),
    private val folderList: FolderList = FolderList(emptyList()),
    val userId: String = createZentarixNetworkSdk().accessToken?.ownerId.toString(),
    val path: List<FolderRef> = listOf(HomeCategory),
    val expandedCategories: Map<FolderBoundEntry, Boolean> =
        HomeCategory.categories.associateWith { false },
) : KoinComponent {
  // Resolved through Koin, and used only to look up camera names for sorting.
  private val cameraStore: CamerasProvider by inject()

  // A category is kept only if it has at least one folder or at least one ungrouped camera, so
  // empty categories drop out of the home screen.
  val categories: List<FolderBoundEntry> =
      HomeCategory.categories.filter { category ->
        foldersOf(category).isNotEmpty() || cameraIdsOf(category.build()).isNotEmpty()
      }

  // Only a named folder can go stale, when its ID is missing from folderList; service groups are
  // always valid.
  fun isPathValid(): Boolean =
      when (val head = path.last()) {
        is NamedFolderRef -> folderList.findFolder(head.folderId) != null
        is GroupRef -> true
      }

  private fun cameraIdsOf(group: CameraGroupRef): List<String> =
      when (group) {
        UngroupedOwnedRef -> ungroupedCameras.owned
        UngroupedSharedRef -> ungroupedCameras.shared
      }

  private fun foldersOf(category: FolderBoundEntry): List<Folder> =
      when (category) {
        // The owned root folder itself is never listed, only its direct children; with no owned
        // root the list is empty.
        OwnedCategory ->
            folderList.findOwnRootFolder()?.let { folder -> childFoldersOf(folder) }.orEmpty()
        SharedCategory -> folderList.findSharedRootFolders(userId)
      }

  private fun childFoldersOf(folder: Folder): List<Folder> =
      folder.subfolderIds.mapNotNull { folderId -> folderList.findFolder(folderId) }

  private val folderComparator = compareBy(Comparator(StringComparator::compare), Folder::name)

  private val cameraComparator =
      compareBy(Comparator(StringComparator::compare)) { cameraId: String ->
        cameraStore.getApi4Camera(cameraId)?.name
      }

  private fun cameraItems(cameraIds: List<String>): List<CameraEntry> =
      cameraIds.sortedWith(cameraComparator).map { cameraId -> CameraEntry(cameraId) }

  // An unknown folder ID gives an empty list; otherwise subfolders come first, then cameras.
  private fun contentsOf(folderRef: NamedFolderRef): List<BrowseEntry> = buildList {
    // Получаем конкретный объект папки по ID
    val folder = folderList.findFolder(folderRef.folderId)

    if (folder != null) {
      // Добавляем вложенные папки
      addAll(toFolderItems(folderRef, childFoldersOf(folder)))

      // Добавляем камеры, находящиеся внутри папки
      addAll(cameraItems(folder.cameraIds))
    }
  }

  private fun toFolderItems(
      parentFolderRef: FolderRef,
      folders: List<Folder>,
  ): List<FolderEntry> =
      folders.sortedWith(folderComparator).map { folder ->
        FolderEntry(
            NamedFolderRef(folder.id, parentFolderRef, folder.name),
            folder.subfolderIds.size,
            folder.cameraIds.size,
        )
      }

  // For example, 5 folder entries while collapsed give the category entry, the first 3 entries,
  // and an expander reporting 2 hidden. getValue throws if expandedCategories has no key for this
  // category.
  private fun categoryItems(folderRef: FolderBoundEntry): List<BrowseEntry> = buildList {
    val folders = folderItemsOf(folderRef)
    if (folders.isNotEmpty()) {
      // Добавляем категорию как отдельный элемент
      add(CategoryEntry(folderRef))

      // Если папок больше 3, без разворачивания показываем первые 3 и элемент разворачивания
      if (folders.size > 3) {
        val isExpanded = expandedCategories.getValue(folderRef)
        addAll(if (isExpanded) folders else folders.take(3))
        add(ExpanderEntry(folderRef, folders.size - 3, isExpanded))
      } else {
        addAll(folders)
      }
    }
  }

  // The ungrouped cameras appear as a pseudo-folder with 0 subfolders, placed before the sorted
  // real folders and added only when that group is non-empty.
  private fun folderItemsOf(folderRef: FolderBoundEntry): List<FolderEntry> = buildList {
    val cameraIds = cameraIdsOf(folderRef.build())
    if (cameraIds.isNotEmpty()) {
      add(FolderEntry(folderRef.build(), 0, cameraIds.size))
    }

    addAll(toFolderItems(folderRef, foldersOf(folderRef)))
  }

  /**
   * Строит и возвращает список элементов для текущего состояния
   * Возвращает:
   * - Список BrowseEntry для текущего отображения
   */
  fun buildItems(): List<BrowseEntry> =
      when (val head = path.last()) {
        // Обрабатываем папку
        is NamedFolderRef -> contentsOf(head)
        // Обрабатываем главную категорию
        is HomeCategory -> head.categories.flatMap { category -> categoryItems(category) }
        // Обрабатываем категорию верхнего уровня
        is FolderBoundEntry -> folderItemsOf(head)
        // Обрабатываем камеры без папки
        is CameraGroupRef -> cameraItems(cameraIdsOf(head))
      }

  private companion object
}
