package com.zentarix.client.ui.events

import com.zentarix.client.AppCloudTest
import android.app.usage.StorageStatsManager
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Process
import android.os.storage.StorageManager
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import app.camera.media.CloudArchivePromoContract
import app.events.EventFilterTypesViewModelFactory
import app.events.EventsFilterViewModel
import app.events.EventsFilterViewModel.ViewState.LoadingCompleted
import com.zentarix.client.AppCloud
import com.zentarix.client.R
import com.zentarix.client.model.usecases.toCameraEvent
import com.zentarix.client.start.StartTestApp
import com.zentarix.client.ui.CloudArchivePromoController
import com.zentarix.client.utility.CameraContextManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.StorageVolumeBuilder
import java.util.UUID

/**
 * Clip save and share: an event's clip screen (CloudArchivePromoController, opened with the
 * events list's CloudArchivePromoContract) shares the clip downloaded from the cloud stand-in through
 * the share chooser, and its event menu's "Download clip" saves it into the movies collection.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class ClipSaveShareTest : AppCloudTest() {
    @Test
    fun eventClipIsSharedAndSaved() {
        AppCloud.signIn()
        val app = RuntimeEnvironment.getApplication()
        // the device has free space: in the app's cache and on its mounted primary volume
        ShadowStatFs.registerStats(app.cacheDir, 1_000_000, 1_000_000, 1_000_000)
        val volume = StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(), "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
            .setIsPrimary(true).build()
        shadowOf(app.getSystemService(StorageManager::class.java)).addStorageVolume(volume)
        shadowOf(app.getSystemService(StorageStatsManager::class.java)).setStorageDeviceFreeAndTotalBytes(UUID.fromString(volume.uuid), 1L shl 32, 1L shl 33)
        // the newest event of the events list, opened as EventsCommonFragment.openEvent opens it
        val events = EventFilterTypesViewModelFactory(GlobalContext.get().get(), null, null).create(EventsFilterViewModel::class.java)
        val event = AppCloud.awaitTrue { (events.stateFlow.value as? LoadingCompleted)?.data?.firstOrNull() }.toCameraEvent()
        GlobalContext.get().get<CameraContextManager>().setCameraContext(event.host, event.port)
        val screen = Robolectric.buildActivity(
            CloudArchivePromoController::class.java, CloudArchivePromoContract().createIntent(app, event)
        ).setup().visible().get()

        // Share: the chooser carries the clip downloaded into the app's cache
        shadowOf(screen).clickMenuItem(R.id.menu_share)
        val chooser = AppCloud.awaitTrue { shadowOf(screen).nextStartedActivity }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val clip = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertTrue(app.contentResolver.openInputStream(clip)!!.use { it.readBytes() }.isNotEmpty())

        // Save: the event menu's "Download clip" puts it into Movies/Demo Recorder
        screen.findViewById<View>(R.id.more_button).performClick()
        val items = shadowOf(app).latestPopupWindow.contentView as ListView
        val download = (0 until items.adapter.count).first { (items.adapter.getItem(it) as MenuItem).itemId == R.id.downloadClipItem }
        items.performItemClick(items.adapter.getView(download, null, items), download, 0)
        val resolver = shadowOf(app.contentResolver)
        val saved = AppCloud.awaitTrue { resolver.insertStatements.firstOrNull { it.uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI } }
        assertEquals("Movies/Demo Recorder", saved.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        AppCloud.awaitTrue { resolver.updateStatements.firstOrNull { it.contentValues.getAsInteger(MediaStore.MediaColumns.IS_PENDING) == 0 } }
    }
}
