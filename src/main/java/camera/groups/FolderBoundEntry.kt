/*
 * Group reference fixed to HomeCategory; subclasses must build a CameraGroupRef.
 */
package camera.groups

sealed class FolderBoundEntry(folderId: String)
    : GroupRef(folderId, HomeCategory) {
    abstract fun build(): CameraGroupRef
}
