/*
 * Small app-wide helpers: a LiveData mirror, dp conversion, file-name trimming, search-term
 * bolding, masking, view visibility, one-time Koin startup and vibration. The helpers are
 * independent, except that stripExtension first reduces its input with getFileName, and
 * highlightIgnoreCase calls highlightMatches with case folding on.
 */
@file:JvmName("AppUtilsKt")

package com.zentarix.client.utility.kt

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.distinctUntilChanged
import approvers.LoginConfig
import com.zentarix.client.di.AppModule
import com.zentarix.client.di.bannerModule as BannerModule
import com.zentarix.client.di.CoreModule
import com.zentarix.client.di.eventsModule as EventsModule
import com.zentarix.client.di.networkModule as NetworkModule
import com.zentarix.client.di.cameraModule
import com.zentarix.client.di.serviceModule
import com.zentarix.client.features.FeatureRegistry
import com.zentarix.client.firebaseremoteconfig.remoteConfigModule as RemoteConfigModule
import com.zentarix.client.ui.archiverecording.archiveRecordingModule as ArchiveRecordingModule
import com.zentarix.client.ui.recordingschedule.archiveScheduleModule as ArchiveScheduleModule
import com.zentarix.sdk.network.data.v4.camera.Camera
import java.util.regex.Pattern
import kotlin.math.min
import app.ui.common.AsyncLiveData
import app.ui.common.MutableAsyncLiveData
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin

/**
 * Returns a new MutableAsyncLiveData that mirrors each distinct value, error and progress change
 * of this one. The observeForever subscriptions are never removed, so the source keeps feeding the
 * wrapper for as long as both live.
 */
fun <X> AsyncLiveData<X>.toObservableLiveData(): AsyncLiveData<X> {
    val wrapper = MutableAsyncLiveData<X>()
    wrapper.mutableProgress.observeForever {}
    value.distinctUntilChanged().observeForever { wrapper.mutableValue.value = it }
    error.distinctUntilChanged().observeForever { wrapper.mutableError.value = it }
    progress.distinctUntilChanged().observeForever { wrapper.mutableProgress.value = it }
    return wrapper
}

/**
 * toInt truncates, so at density 2.625 a value of 10 dp becomes 26.25 and returns 26.
 */
fun Int.dpToPx(resources: Resources): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        resources.displayMetrics
    ).toInt()
}

/**
 * Cuts after the later of the last forward or back slash. With no separator the index is -1 and +1
 * keeps the whole string, so "a/b\\c.txt" gives "c.txt".
 */
fun getFileName(filename: String?): String? {
    if (filename == null) {
        return null
    }
    val index = filename.lastIndexOf("/")
    return filename.substring(index.coerceAtLeast(filename.lastIndexOf("\\")) + 1)
}

fun stripExtension(fileName: String?): String? {
    val filename = getFileName(fileName) ?: return null
    // Drops the text from the last dot on, so "dir/archive.tar.gz" becomes "archive.tar". A name
    // with no dot comes back unchanged, and ".env" yields an empty string.
    var index = filename.lastIndexOf(".")
    val lastSeparator = filename.lastIndexOf("/").coerceAtLeast(filename.lastIndexOf("\\"))
    if (lastSeparator > index) {
        index = -1
    }
    return if (index == -1) {
        filename
    } else {
        filename.substring(0, index)
    }
}

fun hasPtzFeatures(camera: Camera): Boolean = !camera.ptzFeatures.isNullOrEmpty()

/**
 * With ignoreCase the pattern is literal and case-insensitive. Otherwise subString is compiled as
 * a regex, so characters such as '.' or '(' keep their regex meaning.
 */
fun highlightMatches(source: String, subString: String, ignoreCase: Boolean = true): CharSequence {
    var indexOf: Int
    var offset = 0
    val patternToSearch = if (ignoreCase) {
        Pattern.compile(subString, Pattern.CASE_INSENSITIVE or Pattern.LITERAL)
    } else Pattern.compile(subString)
    val matcher = patternToSearch.matcher(source)
    var output: SpannableString = SpannableString(source)
    // Each search starts at the end of the previous match, so spans never overlap.
    while (matcher.find(offset)) {
        val result = matcher.toMatchResult()
        indexOf = result.start()
        offset = result.end()

        output.setSpan(
            StyleSpan(Typeface.BOLD),
            indexOf,
            offset,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        if (offset == indexOf) {
            // An empty match would be found again at the same offset
            if (offset >= source.length) break
            offset++
        }
    }
    return output
}

fun highlightIgnoreCase(source: String, subString: String) = highlightMatches(source, subString)

/**
 * The result always starts with four asterisks, followed by the last showLast characters, or by
 * the whole string if it is shorter. For example, "12345678" with 4 gives "****5678", and null
 * gives only the prefix.
 */
fun String?.maskAllButLast(showLast: Int): String {
    val maskPrefix = "****"
    return maskPrefix + (this?.let { it.substring(it.length - min(showLast, it.length)) } ?: "")
}

/**
 * false maps to GONE rather than INVISIBLE, so the view also gives up its layout space.
 */
fun View.setVisible(value: Boolean) {
    visibility = when (value) {
        true -> View.VISIBLE
        false -> View.GONE
    }
}

@Synchronized
fun Context.initKoin() {
    if (GlobalContext.getOrNull() != null) return
    if (startKoin {
            androidContext(this@initKoin.applicationContext)
            modules(
                listOf(
                    BannerModule,
                    EventsModule,
                    NetworkModule,
                    RemoteConfigModule,
                    ArchiveRecordingModule,
                    ArchiveScheduleModule,
                    CoreModule,
                    serviceModule,
                    AppModule,
                    cameraModule
                )
            )
        }
            .koin
            .get<LoginConfig>()
            .isOtpLoginEnabled()) {
        FeatureRegistry.otpLoginFeature?.init()
    }
}

/**
 * From API 31 the vibrator comes from VibratorManager, and before that from the Vibrator service.
 * A missing service throws IllegalStateException. Below API 26 the deprecated duration-only call
 * is used.
 */
fun Context.vibrate(milliseconds: Long = 300) {
    val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        checkNotNull(ContextCompat.getSystemService(this, VibratorManager::class.java)) {
            "${VibratorManager::class.java.canonicalName} is not a supported system service."
        }.defaultVibrator
    } else {
        checkNotNull(ContextCompat.getSystemService(this, Vibrator::class.java)) {
            "${Vibrator::class.java.canonicalName} is not a supported system service."
        }
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
    } else {
        @Suppress("DEPRECATION")
        vibrator.vibrate(milliseconds)
    }
}
