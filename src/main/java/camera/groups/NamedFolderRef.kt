package camera.groups

/**
 * Класс, представляющий ссылку на папку, содержащую подпапки или камеры.
 *
 * Расширение базового класса `FolderRef`, добавляющее хранение имени папки.
 *
 * @param folderId Уникальный идентификатор папки.
 * @param parentFolderRef Ссылка на родительскую папку в иерархии.
 * @property name Название текущей папки.
 */
class NamedFolderRef(
    folderId: String,
    parentFolderRef: FolderRef,
    val name: String,
) : FolderRef(folderId, parentFolderRef)
