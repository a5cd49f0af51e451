package camera.groups

/**
 * Ссылка на группу собственных камер текущего пользователя, не привязанных к папкам.
 *
 * Родительская ссылка — категория `OwnedCategory`.
 */
object UngroupedOwnedRef : CameraGroupRef("__UNGROUPED_OWNED__", OwnedCategory)
