package camera.groups

/**
 * Категория камер, которыми владеет текущий пользователь.
 *
 * Ссылается на `UngroupedOwnedRef` — собственные камеры, не привязанные к папкам.
 */
object OwnedCategory : FolderBoundEntry("__OWNED__") {
  private val ungroupedRef = UngroupedOwnedRef

  /**
   * Returns the single UngroupedOwnedRef listed under this category.
   */
  override fun build(): UngroupedOwnedRef = ungroupedRef
}
