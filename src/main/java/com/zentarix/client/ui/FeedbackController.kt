/*
 * Collects a user's free-text feedback plus optional diagnostic details and hands them to an email
 * app through a share chooser. On creation it reads the account login, device name, Android
 * version, app version and server list into the subtitles of toggle rows, each of which starts
 * checked. Sending runs on applicationScope: it posts PREPARED to a NetworkCallLiveData that a
 * result dialog observes, looks up or dumps a log file, builds the message from the checked rows,
 * then on lifecycleScope posts SUCCEEDED, opens the chooser and finishes. Dismissing the dialog
 * cancels the send job.
 */
package com.zentarix.client.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.text.HtmlCompat
import app.weblinks.WebLinkBuilder
import com.zentarix.client.R
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.LocalizedStrings
import com.zentarix.client.utility.kt.NetworkCallLiveData
import com.zentarix.client.widget.SettingsEditableItem
import com.zentarix.client.widget.SettingsToggleItem
import com.zentarix.sdk.logger.SdkLogger
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCallState
import java.io.File
import java.util.Date
import java.util.Locale
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class FeedbackController : ToolbarActivity() {
    companion object {
        /**
         * Starts the screen with an explicit intent that carries no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, FeedbackController::class.java)
            context.startActivity(intent)
        }
    }

    private lateinit var feedbackEdit: SettingsEditableItem
    /**
     * Set in onCreateOptionsMenu from the inflated toolbar menu; the text watcher in setupViews
     * toggles its enabled state.
     */
    private lateinit var sendItem: MenuItem

    private lateinit var accountCheck: SettingsToggleItem
    private lateinit var deviceCheck: SettingsToggleItem
    private lateinit var androidVersionCheck: SettingsToggleItem
    private lateinit var appVersionCheck: SettingsToggleItem
    private lateinit var monitorsCheck: SettingsToggleItem
    private lateinit var appLogCheck: SettingsToggleItem

    /**
     * Nullable because the cached login may be absent; in that case the account toggle gets a null
     * subtitle and formatToggle writes only its title.
     */
    private var accountLogin: String? = null
    private lateinit var deviceName: String
    private lateinit var androidVersion: String
    private lateinit var appVersion: String
    private lateinit var camerasStr: String

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_send -> {
                // Trimming removes spaces and control characters, so whitespace-only text such as
                // "   " sends nothing, yet the item is still reported as handled by returning
                // true.
                if (feedbackEdit.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                    send()
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Both scopes are cancelled before super, so a send job still running when the screen is
        // destroyed stops before launching its follow-up steps.
        lifecycleScope.cancel()
        applicationScope.cancel()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.toolbar_with_send, menu)
        sendItem = menu.findItem(R.id.action_send)
        return true
    }

    /**
     * Back only finishes this screen, without calling the superclass handling.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_feedback)

        setupViews()
    }

    private fun setupViews() {
        AppUtils.ScreenOrientation.forceLandscape(this)
        AppUtils.ScreenOrientation.forcePortrait(this)

        setupToolbar()
        setTitle(R.string.send_feedback_title)

        feedbackEdit = findViewById(R.id.feedbackItem)
        feedbackEdit.addTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any non-empty text enables Send, even spaces alone; onOptionsItemSelected
                // separately ignores whitespace-only text.
                sendItem.isEnabled = s.toString().isNotEmpty()
            }

            override fun afterTextChanged(s: Editable) {}
        })

        val policyTextView = findViewById<TextView>(R.id.policyView)
        // The policy text is shown for every default-locale country except RU, compared
        // case-insensitively; for RU the view is hidden.
        if (!"RU".equals(Locale.getDefault().country, ignoreCase = true)) {
            val privacyLink = WebLinkBuilder.privacyUrl(this)
            val policyString = getString(R.string.vFeedback_policy, privacyLink)
            // The privacy URL is inserted into the string resource as a format argument, the
            // result is parsed as HTML, and LinkMovementMethod makes its links tappable.
            policyTextView.text = HtmlCompat.fromHtml(policyString, HtmlCompat.FROM_HTML_MODE_LEGACY)
            policyTextView.movementMethod = LinkMovementMethod.getInstance()
        } else {
            policyTextView.visibility = View.GONE
        }

        accountLogin = userDataCache.login
        deviceName = AppUtils.getDeviceName()
        androidVersion = AppUtils.getAndroidVersion()
        // The cast throws ClassCastException if the holder returns anything other than a String.
        appVersion = appVersionHolder.get() as String

        // Each server becomes its name plus its version in parentheses when known, for example
        // "Hall (2.1)", and the entries are joined into one subtitle.
        camerasStr =
            AppUtils.join(cameraRepository.cameraMap.list.map { it.fullNameAndVersion }.toTypedArray())

        val dateFormat = DateFormat.getDateFormat(this)
        // Today's date in the user's locale date format becomes the subtitle of the log toggle.
        val dateStr = dateFormat.format(Date())

        accountCheck = bindToggle(R.id.accountCheck, accountLogin)
        deviceCheck = bindToggle(R.id.deviceCheck, deviceName)
        androidVersionCheck = bindToggle(R.id.androidVersionCheck, androidVersion)
        appVersionCheck = bindToggle(R.id.appVersionCheck, appVersion)
        monitorsCheck = bindToggle(R.id.monitorsCheck, camerasStr)
        appLogCheck = bindToggle(R.id.appLogCheck, dateStr)
    }

    /**
     * Every diagnostic row passes through here, so each one starts checked with its value shown as
     * the subtitle.
     */
    private fun bindToggle(checkId: Int, subTitle: String?): SettingsToggleItem {
        val checkWidget = findViewById<SettingsToggleItem>(checkId)
        checkWidget.setSubtitle(subTitle)
        checkWidget.setChecked(true)
        return checkWidget
    }

    private fun send() {
        val callLiveData = NetworkCallLiveData<Unit>()

        val job = applicationScope.launch {
            // Prepared
            lifecycleScope.launch {
                // PREPARED is posted from a separate lifecycleScope coroutine, so this job
                // continues without waiting for it.
                callLiveData.postState(NetworkCallState.valueOf<Unit>(null, CallStatusListener.CallStatus.PREPARED, null, null))
            }
            // Returns early if the job has already been cancelled, for example because the dialog
            // was dismissed.
            if (!isActive) return@launch

            var logFile: File? = null
            if (appLogCheck.isChecked) {
                // The archived log in filesDir is tried first; if none is found, a logcat dump is
                // the fallback, and if that also yields null the message gets a note instead.
                logFile = SdkLogger.findLogFile(filesDir)

                if (logFile == null) {
                    logger.warn("was unable to get archived log")
                    logFile = AppUtils.dumpLogcat(this@FeedbackController)
                }
            }

            val message = StringBuilder().apply {
                append(feedbackEdit.text.toString())
                append('\n')
                append('\n')
                // Only checked rows are written, one per line, in this fixed order.
                appendCheckedItems(
                    accountCheck, deviceCheck, androidVersionCheck,
                    appVersionCheck, monitorsCheck
                )
                // Tells the recipient that a log was requested but no file could be attached.
                if (appLogCheck.isChecked && logFile == null) {
                    append("Unable to get logcat for attachment")
                    append('\n')
                }
            }.toString()

            val emailIntent = Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_EMAIL, arrayOf(LocalizedStrings.getSupportEmail()))
                putExtra(
                    Intent.EXTRA_SUBJECT,
                    LocalizedStrings.getString(R.string.support_email_subject, this@FeedbackController)
                )
                putExtra(Intent.EXTRA_TEXT, message)
                // The file is shared as a FileProvider content URI with a read grant so the
                // receiving app can open it; the authority must match a provider declared for the
                // app.
                if (logFile != null) {
                    putExtra(
                        Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                            this@FeedbackController, "com.getoco.cloudclient.provider", logFile
                        )
                    )
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                type = "text/plain"
            }

            // Succeeded
            lifecycleScope.launch {
                // Success is posted before the chooser opens, and the screen finishes even when no
                // activity handles it, because ActivityNotFoundException is swallowed.
                callLiveData.postState(NetworkCallState.valueOf(null, CallStatusListener.CallStatus.SUCCEEDED, Unit, null))
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send feedback email..."))
                } catch (ignored: ActivityNotFoundException) {
                }
                finish()
            }
        }

        // The dialog follows callLiveData states; dismissing it cancels the job, which stops at
        // the isActive check or before its next coroutine launch.
        createDialogResult<Unit>()
            .setOnDismiss {
                job.cancel()
            }
            .enqueue(callLiveData) { }
    }

    /** A server as the feedback lists it: its name and, when known, its software version. */
    private val Server.fullNameAndVersion: String
        get() = softwareVersionUpdateInfo?.version?.let { "$name ($it)" } ?: name

    /**
     * Appends each checked item as its own line and skips unchecked ones, so unchecking everything
     * leaves only the feedback text and blank line.
     */
    private fun StringBuilder.appendCheckedItems(vararg items: SettingsToggleItem) {
        for (item in items) {
            if (item.isChecked) {
                append(formatToggle(item))
                append('\n')
            }
        }
    }

    /**
     * A title "Device" with subtitle "Model X" gives "Device: Model X"; a null or empty subtitle
     * gives just "Device".
     */
    private fun formatToggle(item: SettingsToggleItem) = StringBuilder().apply {
        append(item.title)
        if (!item.subtitle.isNullOrEmpty()) {
            append(": " + item.subtitle)
        }
    }.toString()
}
