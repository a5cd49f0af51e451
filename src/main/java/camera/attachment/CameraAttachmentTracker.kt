/*
 * Follows an attachment token until it resolves to a camera, and publishes progress through
 * stateFlow. startTracking cancels any earlier job, then polls the token until it leaves PENDING
 * or expires. It then polls for the attachment a bounded number of times and waits for the camera
 * servers before reporting Success. stopTracking cancels the job but leaves the last published
 * state unchanged.
 */
package camera.attachment

import attachments.AttachmentRepository
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.AttachmentToken
import com.zentarix.sdk.network.data.v5.AttachmentTokenStatus
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import app.ext2.tickerFlow

class CameraAttachmentTracker(
    private val coroutineScope: CoroutineScope,
    private val repository: AttachmentRepository,
    private val camerasProvider: CamerasProvider,
) {
  private var trackingJob: Job? = null

  private val state = MutableStateFlow<AttachmentState>(AttachmentState.Loading)
  val stateFlow: StateFlow<AttachmentState> = state.asStateFlow()

  fun startTracking(token: AttachmentToken) {
    trackingJob?.cancel()
    trackingJob =
        coroutineScope.launch(Dispatchers.IO) {
          state.value = AttachmentState.Loading

          // Milliseconds left until the token expires. If it has already expired, this is zero or
          // negative, so withTimeoutOrNull returns null at once.
          val awaitingTokenAckDuration = token.expiresAt.time - System.currentTimeMillis()

          //  await for token ack
          val ackedToken =
              withTimeoutOrNull(awaitingTokenAckDuration.milliseconds) {
                tickerFlow(POLL_INTERVAL)
                    .mapNotNull {
                      // A failed poll becomes null, which mapNotNull drops, so the flow simply
                      // waits for the next tick.
                      try {
                        repository.fetchToken(token.id)
                      } catch (e: NetworkError) {
                        null
                      }
                    }
                    .first { it.status != AttachmentTokenStatus.PENDING }
              }

          // Covers both a timeout (null) and any final status other than FINISHED.
          if (ackedToken?.status != AttachmentTokenStatus.FINISHED) {
            state.value = AttachmentState.Failure.Unavailable
            return@launch
          }

          /** Retry times to poll for camera id, if the camera id can't be fetched. */
          var requestCount = 0

          //  try to request for camera id
          val attachment =
              try {
                // onEach runs before the fetch, so requestCount already equals the attempt number,
                // from 1 to 60, inside mapNotNull.
                tickerFlow(RETRY_INTERVAL)
                    .onEach { requestCount++ }
                    .take(RETRY_ATTEMPTS)
                    .mapNotNull {
                      try {
                        repository.fetchAttachment(ackedToken.serverId)
                      } catch (e: NetworkError) {
                        // Errors on attempts 1 to 59 are swallowed. An error on attempt 60 is
                        // rethrown and ends as NetworkFailure.
                        if (requestCount < RETRY_ATTEMPTS) null else throw e
                      }
                    }
                    .firstOrNull()
              } catch (e: NetworkError) {
                state.value = AttachmentState.Failure.NetworkFailure
                return@launch
              }

          // Null here means all 60 attempts produced no attachment without the final one throwing.
          if (attachment == null) {
            state.value = AttachmentState.Failure.Unavailable
            return@launch
          }

          try {
            // A failure to load servers does not block Success.
            camerasProvider.awaitServers()
          } catch (e: NetworkError) {
            // proceed anyway
          }
          state.value = AttachmentState.Success(attachment.cameraId, attachment.cameraName)
        }
  }

  /**
   * The state is not reset, so observers keep seeing the last result.
   */
  fun stopTracking() {
    trackingJob?.let {
      it.cancel()
      trackingJob = null
    }
  }

  companion object {
    private val POLL_INTERVAL = 2.seconds

    private const val RETRY_ATTEMPTS = 60
    private val RETRY_INTERVAL = 2.seconds
  }
}
