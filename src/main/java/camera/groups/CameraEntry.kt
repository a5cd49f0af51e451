/*
 * A browse row for one camera, tagged CAMERA, compared by cameraId.
 */
package camera.groups

data class CameraEntry(val cameraId: String)
    : BrowseEntry(BrowseEntry.EntryType.CAMERA)
