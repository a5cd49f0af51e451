/*
 * Turns face-recognition events into Android notifications and manages them as one group.
 * onNewEventReceived builds a tap target that opens the events screen on the faces tab, loads
 * three images at once on the IO dispatcher, fills small and large custom layouts, and posts the
 * result on the main thread. Each posted notification is tagged with the channel id, and
 * clearNotifications finds and cancels them by that tag. suppressNotifications and
 * resumeNotifications switch a shared flag that decides whether new events are shown.
 * startDebugSpam separately loops forever, sending test face messages through the network SDK.
 */
package jalnotro

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.service.notification.StatusBarNotification
import android.view.View
import android.widget.RemoteViews
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.navigation.NavDeepLinkBuilder

import com.zentarix.client.R
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.facerecognition.repository.local.JalnoTro
import com.zentarix.client.utility.kt.launchInScope
import com.zentarix.client.utility.kt.maskAllButLast
import com.zentarix.client.utility.loadBitmap
import com.zentarix.sdk.network.data.v5.firebase.FirebaseFaceMessage
import com.zentarix.sdk.network.data.v5.firebase.FirebaseFaceMessageData

import app.events.EventTabType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import logging.Logger

import org.koin.core.component.KoinComponent

import coil.transform.CircleCropTransformation

/**
 * Keeps only the given context, so callers should pass an application context to avoid holding an
 * activity.
 */
class JalnoTroHandler(
    applicationContext: Context,
) : KoinComponent {

    private val context: Context = applicationContext

    /**
     * The logger is resolved from Koin on first use, not at construction.
     */
    private val loggerLazy: kotlin.Lazy<Logger> = lazy { getKoin().get() }
    private val logger: Logger
        get() = loggerLazy.value

    /**
     * Events that arrive while this is false are dropped, not queued, so resuming never replays
     * them.
     */
    private var notificationsEnabled = true

    /**
     * Fills the views that the small and large layouts share. The description line is
     * HTML-rendered with the gallery name in bold, and the avatar background is tinted by calling
     * setColorFilter with the gallery color.
     */
    private fun bindViews(
        remoteViews: RemoteViews,
        notification: JalnoTro,
    ) {
        remoteViews.setTextViewText(
            R.id.faceInteractionDescription,
            HtmlCompat.fromHtml(
                "<b>${notification.galleryName}:</b> ${notification.personName}",
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
        )
        remoteViews.setTextViewText(R.id.faceInteractionCameraName, notification.cameraName)
        remoteViews.setInt(R.id.faceInteractionAvatarBackground, "setColorFilter", notification.galleryColor)
    }

    /**
     * Below API 26 no channel exists and only the id is returned. On newer versions the channel is
     * created once, and later calls find it and skip creation. Once the channel exists, Android
     * keeps its importance and lock-screen settings, so editing these lines has no effect on
     * installs that already created it.
     */
    private fun ensureChannel(): String {
        val channelId = "face-recognized"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getNotificationManager().getNotificationChannel(channelId) == null) {
                val name = context.getString(R.string.event_captured)
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val mChannel = NotificationChannel(channelId, name, importance)
                mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                mChannel.enableLights(true)
                mChannel.enableVibration(true)
                getNotificationManager().createNotificationChannel(mChannel)
            }
        }
        return channelId
    }

    /**
     * Throws IllegalStateException with this message if the system returns no NotificationManager.
     */
    private fun getNotificationManager(): NotificationManager =
        checkNotNull(ContextCompat.getSystemService(context, NotificationManager::class.java)) {
            "${NotificationManager::class.java.canonicalName} is not a supported system service."
        }

    fun clearNotifications() {
        logger.log("FACE_PUSH: clearNotifications")
        val notificationManager = getNotificationManager()
        val channelId = ensureChannel()

        // activeNotifications holds only this app's posted notifications. Matches are collected
        // first and then cancelled using the same tag and id they were posted with.
        notificationManager.activeNotifications.apply {
            val list = mutableListOf<StatusBarNotification>()
            this.forEach {
                logger.log("FACE_PUSH activeNotification ${it.id}, tag=${it.tag}")
                if (it.tag == channelId) {
                    list.add(it)
                }
            }
            list.forEach {
                logger.log("FACE_PUSH cancel ${it.id}")
                notificationManager.cancel(channelId, it.id)
            }
        }
        logger.log("PUSH_HUNT all cleared :(")
    }

    /**
     * Returns at once. The images load and the notification is posted later in a global coroutine
     * that is not tied to any lifecycle.
     */
    fun onNewEventReceived(notification: JalnoTro) {
        if (!notificationsEnabled) {
            logger.log("FACE_PUSH notification suppressed: ${notification.id}, with face: ${notification.personName}")
            return
        }
        logger.log("PUSH_HUNT step #1 notification adding: ${notification.id}, with face: ${notification.personName}")
        // Built before the coroutine starts, so the same PendingIntent is captured for the
        // notification.
        val pendingIntent = NavDeepLinkBuilder(context)
            .setComponentName(MainActivity::class.java)
            .setGraph(R.xml.nav_main)
            .setDestination(R.id.eventsRootFragment, bundleOf("key_starting_tab" to EventTabType.FACES))
            .createPendingIntent()

        GlobalScope.launchInScope(Dispatchers.IO) {
            logger.log("PUSH_HUNT step #2 notification adding: ${notification.id}, with face: ${notification.personName}")
            // All three loads run at the same time and each stops after 5 seconds, so the awaits
            // below wait about 5 seconds at most in total. The event image is loaded twice, once
            // uncropped for the small view and once circle-cropped for the large view. A failed or
            // timed-out load yields null.
            val smallEventPhotoDeferred = async {
                loadBitmap(notification.eventImageUrl, isCircleCrop = false)
            }
            val bigEventPhotoDeferred = async {
                loadBitmap(notification.eventImageUrl, isCircleCrop = true)
            }
            val bigMatchedPhotoDeferred = async {
                loadBitmap(notification.personImageUrl, isCircleCrop = true)
            }
            val smallEventPhoto = smallEventPhotoDeferred.await()
            val bigEventPhoto = bigEventPhotoDeferred.await()
            val bigMatchedPhoto = bigMatchedPhotoDeferred.await()

            logger.log("PUSH_HUNT step #3 notification adding: ${notification.id}, with face: ${notification.personName}")

            val channelId = ensureChannel()

            val builder = NotificationCompat.Builder(context, channelId)
                .setContentIntent(pendingIntent)

            val smallNotificationContentView = RemoteViews(context.packageName, R.layout.notification_small_face_recognition).also {
                bindViews(it, notification)
                // If the event photo failed to load, the image view keeps the visibility defined
                // in the layout.
                if (smallEventPhoto != null) {
                    it.setViewVisibility(R.id.faceInteractionEventSquarePhoto, View.VISIBLE)
                    it.setImageViewBitmap(R.id.faceInteractionEventSquarePhoto, smallEventPhoto)
                }
            }
            builder.setCustomContentView(smallNotificationContentView)

            // The expanded view is attached only when at least one cropped image loaded. Otherwise
            // the notification has only the collapsed view.
            if (bigEventPhoto != null || bigMatchedPhoto != null) {
                val bigNotificationContentView = RemoteViews(context.packageName, R.layout.notification_large_face_recognition).also {
                    bindViews(it, notification)
                    it.setInt(R.id.largeNotificationRoot, "setBackgroundColor", notification.galleryColor)
                    if (bigEventPhoto != null) {
                        it.setImageViewBitmap(R.id.faceInteractionEventSquarePhoto, bigEventPhoto)
                    }
                    if (bigMatchedPhoto !=null) {
                        it.setImageViewBitmap(R.id.faceInteractionFacePhoto, bigMatchedPhoto)
                    }
                }
                builder.setCustomBigContentView(bigNotificationContentView)
            }

            // setWhen takes the event time in milliseconds. The light blinks 2000 ms on and 2000
            // ms off. From API 26 the channel settings take precedence over these light and sound
            // defaults.
            builder
                .setSmallIcon(R.drawable.eac_notification_icon_db)
                .setWhen(notification.timestamp.time)
                .setAutoCancel(true)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setLights(notification.galleryColor, 2000, 2000)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)

            logger.log("PUSH_HUNT step #4 notification adding: ${notification.id}, with face: ${notification.personName}")

            withContext(Dispatchers.Main) {
                // Deriving the id from the event id's hash means a repeated event replaces its
                // earlier notification instead of adding another. Two different ids with the same
                // hash also share one slot.
                val notificationId = notification.id.hashCode()
                getNotificationManager().notify(channelId, notificationId, builder.build())
                logger.log("PUSH_HUNT notification added: ${notification.id}, hash: ${notificationId}, with face: ${notification.personName}")
            }
        }
    }

    fun resumeNotifications() {
        logger.log("FACE_PUSH: resumeNotifications")
        notificationsEnabled = true
    }

    /**
     * Only the last four characters of the server key reach the log. Each send creates a new SDK
     * and service, then calls execute, which blocks, so it is run only inside the IO coroutine
     * below.
     */
    fun startDebugSpam(someContext: Context, token: String, serverKey: String) {
        val appContext = someContext.applicationContext
        suspend fun CoroutineScope.sendDebugMessage() {
            logger.log("DebugSpam - start for $token by ${serverKey.maskAllButLast(4)}")
            val sdk = createZentarixNetworkSdk()
            val service = sdk.createFirebaseService(serverKey)
            val commandResponse = service.sendFaceMessage(
                FirebaseFaceMessage(
                    to = token,
                    data = FirebaseFaceMessageData(
                        eventImage = "https://storage.example/images/event-photo.jpeg",
                        personInfo = """{"id": "100-0KXWuCNIbyv2","name": "Тестов","image_url": "https://storage.example/images/person-photo.jpeg"}""",
                        galleryInfo = """{"id": "100-eMPSiVmT2","name": "Черный Список","color": "#882200"}""",
                    )
                )
            ).execute()

            // A failed response is reported through its string form. A successful one is reported
            // through its body text, which is then logged and shown in a toast.
            val result: String =
                if (!commandResponse.isSuccessful) {
                    "Unexpected code $commandResponse"
                } else {
                    commandResponse.body()!!.string()
                }

            logger.log("DebugSpam - $result")
            withContext(Dispatchers.Main) {
                Toast.makeText(appContext, result, Toast.LENGTH_SHORT).show()
            }
        }
        // Waits 10 s, then sends 15 messages one after another and pauses 40 s (30 s plus 10 s)
        // before the next batch. Nothing is returned that could cancel the loop, so it runs until
        // the process dies.
        GlobalScope.launchInScope(Dispatchers.IO) {
            delay(10000)
            while (true) {
                for (i in 1..15) {
                    sendDebugMessage()
                }
                delay(30000)
                delay(10000)
            }
        }
    }

    fun suppressNotifications() {
        logger.log("FACE_PUSH: suppressNotifications")
        // Existing face notifications are cleared before the flag is turned off.
        clearNotifications()
        notificationsEnabled = false
    }

    /**
     * withTimeoutOrNull returns null when loading takes longer than 5000 ms. A null URL is passed
     * through to the extension, which decides the outcome.
     */
    private suspend fun loadBitmap(imageUrl: String?, isCircleCrop: Boolean, ): Bitmap? {
        val timeout = 5000L
        return kotlinx.coroutines.withTimeoutOrNull(timeout) {
            context.loadBitmap(imageUrl) {
                if (isCircleCrop) {
                    transformations(CircleCropTransformation())
                }
            }
        }
    }

    companion object
}
