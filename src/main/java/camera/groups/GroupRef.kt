package camera.groups

/**
 * Класс, представляющий ссылку на служебную группу (категорию), а не на реальную папку.
 *
 * @param folderId Идентификатор группы.
 * @param parentFolderRef Родительская ссылка. Может быть `null`.
 */
sealed class GroupRef(
    folderId: String,
    parentFolderRef: FolderRef? = null,
) : FolderRef(folderId, parentFolderRef)
