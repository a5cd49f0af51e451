package camera.attachment

sealed class AttachmentState {
  object Loading : AttachmentState()

  data class Success(
      val cameraId: String,
      val cameraName: String,
  ) : AttachmentState()

  sealed class Failure : AttachmentState() {

    /** The camera id hasn't been transferred from the server yet, or it can't be found. */
    object Unavailable : Failure()

    /**
     * Set only when the last attempt to fetch the attachment fails with a network error.
     */
    object NetworkFailure : Failure()
  }
}
