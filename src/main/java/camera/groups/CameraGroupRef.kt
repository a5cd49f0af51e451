package camera.groups

/**
 * Базовый класс для ссылки на группу камер, не привязанных к папкам.
 */
sealed class CameraGroupRef(
    folderId: String,
    parentFolderRef: FolderRef?,
) : GroupRef(folderId, parentFolderRef)
