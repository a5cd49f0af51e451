package camera.groups

/**
 * Категория камер, к которым у текущего пользователя есть общий доступ.
 *
 * Ссылается на `UngroupedSharedRef` — общие камеры, не привязанные к папкам.
 */
object SharedCategory : FolderBoundEntry("__SHARED__") {
  private val sharedRef = UngroupedSharedRef

  /**
   * Returns the single UngroupedSharedRef listed under this category.
   */
  override fun build(): UngroupedSharedRef = sharedRef
}
