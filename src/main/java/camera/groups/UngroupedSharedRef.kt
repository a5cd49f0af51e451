package camera.groups

/**
 * Ссылка на группу камер с общим доступом, не привязанных к папкам.
 *
 * Родительская ссылка — категория `SharedCategory`.
 */
object UngroupedSharedRef : CameraGroupRef("__UNGROUPED_SHARED__", SharedCategory)
