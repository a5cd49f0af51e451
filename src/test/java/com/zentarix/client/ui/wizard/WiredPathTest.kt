package com.zentarix.client.ui.wizard

import attachments.AttachmentRepository
import com.zentarix.client.ui.wizard.data.CameraModelInfo
import com.zentarix.sdk.network.data.v5.AttachmentTokenStatus
import com.zentarix.sdk.network.data.v5.DeviceIdType
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 38: the wired path's attachment: the serial number asks the cloud for an attachment token
 * under the model's name, the token is followed until it finishes, and the attached server gives
 * the new camera (what CameraAttachmentTracker polls for).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WiredPathTest {
    private val cloud = WizardCloud(wizardTestModule())

    @After
    fun tearDown() = cloud.close()

    @Test
    fun serialNumberAttachesCamera() = runBlocking {
        val repository = GlobalContext.get().get<AttachmentRepository>()
        val model = CameraModelInfo("zentarix", "Zentarix", "zx-200", "ZX-200 outdoor", null)

        val token = repository.requestAttachment(model.displayName, "ZX200SN0001", DeviceIdType.SERIAL_NUMBER)
        assertEquals(AttachmentTokenStatus.PENDING, token.status)
        assertTrue(token.expiresAt.time > System.currentTimeMillis())
        // No server yet: nothing to read while the token is pending.
        assertNull(repository.fetchAttachment(token.serverId))

        var acked = repository.fetchToken(token.id)
        repeat(20) { if (acked.status == AttachmentTokenStatus.PENDING) { delay(500); acked = repository.fetchToken(token.id) } }
        assertEquals(AttachmentTokenStatus.FINISHED, acked.status)

        val attachment = repository.fetchAttachment(acked.serverId)!!
        assertEquals("Zentarix ZX-200 outdoor", attachment.cameraName)
        assertTrue(attachment.cameraId.startsWith(acked.serverId!!))
    }
}
