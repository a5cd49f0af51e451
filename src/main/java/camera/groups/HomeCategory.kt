package camera.groups

/**
 * Представляет главную категорию, которая содержит список категорий групп камер.
 *
 * @property categories Список категорий: OwnedCategory и SharedCategory.
 */
object HomeCategory : GroupRef("__HOME__") {
  /**
   * This order sets the order of sections on the home screen.
   */
  val categories: List<FolderBoundEntry> = listOf(OwnedCategory, SharedCategory)
}
