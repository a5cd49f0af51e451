/*
 * Base class for the app's screens: it pulls shared services from Koin, watches the auth and
 * logout live data, and keeps a StickyProgressDialog for progress and error dialogs. onCreate
 * registers the two observers, which end the screen and run the logout scenario when authorization
 * is lost, or show a one-time warning when the server ends the session, and then creates
 * dialogManager. Every method that dereferences dialogManager with !! must therefore run after
 * onCreate. Permission requests are held as a single pending PermissionRequest that
 * onRequestPermissionsResult hands the result to. Other helpers load camera previews from the
 * cache before the loader, color the status bar with enough contrast for its icons, and set up the
 * toolbar.
 */
package com.zentarix.client.ui

import android.animation.LayoutTransition
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.color.MaterialColors
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zentarix.client.R
import com.zentarix.client.ViewIds
import com.zentarix.client.widget.ToolbarHost
import com.zentarix.client.common.BiometricApprover
import com.zentarix.client.common.ScopeProvider
import com.zentarix.client.common.toScope
import com.zentarix.client.features.FeatureRegistry
import com.zentarix.client.model.AppState
import com.zentarix.client.model.CameraContext
import com.zentarix.client.model.CameraMap
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.CameraContextManager
import com.zentarix.client.utility.NetworkErrorMapper
import com.zentarix.client.utility.PermissionRequest
import com.zentarix.client.utility.RefreshIntervalProvider
import com.zentarix.client.utility.ServerListCache
import com.zentarix.client.utility.kt.toObservableLiveData
import com.zentarix.client.utility.setMessageRes
import com.zentarix.feature.abstraction.LoginScenarioHandler
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.CloudInfo
import com.zentarix.sdk.network.data.v5.DeviceType
import com.zentarix.sdk.network.data.v5.hasDoorbellFeature

import java.util.Date

import kotlinx.coroutines.CoroutineScope

import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named

import app.archive.AuthController
import network.state.ConnectivityReceiver
import jalnotro.JalnoTroHandler
import version.AppVersionHolder
import holders.CloudInfoHolder
import values.MutableValue as MutableValueHolder
import cache.CachedBitmap
import cache.PreviewCache
import logging.Logger
import analytics.Analytics
import player.analytics.PlayerAnalytics
import app.preview.ImageLoadCallback
import app.preview.PreviewLoaders
import app.api.PartnerInfoRepository
import app.api.UserRepository
import app.devices.ServerSlice
import app.camera.layouts.CameraLayoutRepository
import app.camera.layouts.LayoutSettingsStore
import sounds.NotificationSounds
import app.analytics.AnalyticsTracker
import userdata.UserDataEmptyCheck

abstract class BaseActivity : AppCompatActivity {

    /**
     * The progress dialog from the latest preview load that showed one; it is kept so the later
     * failure or success callback can dismiss it through dialogManager.
     */
    private var progressDialog: Dialog? = null
    /**
     * The logout warning currently on screen; a new warning dismisses it first, and onDestroy
     * dismisses it too.
     */
    private var errorDialog: Dialog? = null

    /**
     * Null until onCreate builds it, so calls that use it with !! throw if made before onCreate.
     */
    var dialogManager: StickyProgressDialog? = null
        private set

    /**
     * Main-thread handler; the logout observer posts its warning through it with a short delay.
     */
    protected val mainHandler = Handler(Looper.getMainLooper())

    val logger: Logger by inject()
    val eventBus: JalnoTroHandler by inject()
    private val faceMenuApprover: BiometricApprover by inject(named("FaceMenuShowApprover"))

    protected val cloudInfoHolder: CloudInfoHolder<CloudInfo> by inject(named("CloudInfo"))
    protected val appStateHolder: MutableValueHolder<AppState> by inject(named("AppState"))
    protected val userDataCache: UserDataCache by inject()
    protected val userRepository: UserRepository by inject()
    protected val previewLoader: PreviewLoaders by inject()
    protected val serverListCache: ServerListCache by inject()
    protected val cameraRepository: CamerasProvider by inject()
    protected val resourceHelper: RefreshIntervalProvider by inject()

    private val serverListSize: MutableValueHolder<*> by inject(named("ServerListSizeType"))

    protected val cameraContextFactory: CameraContextManager by inject()

    protected val appVersionHolder: AppVersionHolder<String> by inject(named("AppVersionHolder"))

    protected val previewCache: PreviewCache by inject()

    protected val loginScenarioHandler: LoginScenarioHandler by inject()

    private val analyticsTrackingId: AppVersionHolder<String> by inject(named("GOOGLE_ANALYTICS_TRACKING_ID"))

    protected val cameraLayoutRepository: CameraLayoutRepository by inject()

    protected val ringtones: CloudInfoHolder<NotificationSounds> by inject(named("RingtonesProvider"))

    protected val layoutSettingsStore: LayoutSettingsStore by inject()

    protected val analytics: Analytics by inject()

    protected val authState: AuthController by inject()

    protected val appConfig: ScopeProvider by inject()
    /**
     * Built during construction, so the lazy appConfig injection is resolved as the object is
     * created rather than on first use.
     */
    protected val providerScope: CoroutineScope = appConfig.toScope()

    // Bound to this activity's lifecycle
    protected val applicationScope: CoroutineScope by lazy(LazyThreadSafetyMode.NONE) {
        // NONE mode adds no synchronization, so the first access should come from a single thread,
        // normally the main one.
        CoroutineScope(lifecycleScope.coroutineContext + appConfig.secondaryScope)
    }

    private val sessionStore: PartnerInfoRepository by inject()

    private val cameraState: MutableValueHolder<PlayerAnalytics?> by inject()

    val accountManager: AnalyticsTracker by inject()

    private val additionalPermissionsHolder: MutableValueHolder<Boolean> by inject(
        named("isAdditionalPermissionsRequested")
    )

    /**
     * The one pending request; onRequestPermissionsResult delivers the matching result to it and
     * clears it, and a newer request replaces it.
     */
    protected var permissionRequest: PermissionRequest? = null

    /**
     * Passing 0 means no content view is inflated automatically, so subclasses using this
     * constructor set their own.
     */
    constructor() : this(0)

    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    protected fun isUserDataPresent(): Boolean {
        return UserDataEmptyCheck(userDataCache).check()
    }

    /**
     * With this default, a screen whose auth turns false is sent to the logout scenario and
     * finished, and onResume finishes it on a rooted device.
     */
    protected open fun requiresLogin(): Boolean = true

    /**
     * A screen returning true is exempt from the auth-loss redirect and from the logout warning.
     */
    protected open fun isLoggedIn(): Boolean = false

    /** Opens the app's screens once signed in (the app-start scenario). */
    protected open fun showClientAfterLogin() = loginScenarioHandler.runAppStartScenario(this)

    /**
     * With no root detection feature registered, this returns false, so the device never counts as
     * rooted.
     */
    protected fun isRootDetected(): Boolean {

        val detectionFeature = FeatureRegistry.rootDetectionFeature
        if (detectionFeature != null && detectionFeature.isRootedDevice(this)) {
            return true
        }

        return false
    }

    /**
     * Returns at once on a rooted device, and shows nothing once AppState records that the hint
     * was shown.
     */
    protected open fun checkPlayServices() {

        if (isRootDetected()) {
            return
        }

        if (!appStateHolder.get().isPlayServicesHintShown) {

            logger.debug("Checking Google play services. Called from " + javaClass.simpleName)
            logger.debug("Google play services making...")
            val apiAvailability = GoogleApiAvailability.getInstance()
            val result = apiAvailability.isGooglePlayServicesAvailable(this)
            // A dialog is only offered for failures the user can resolve; success and unresolvable
            // codes show nothing.
            if (result != ConnectionResult.SUCCESS && apiAvailability.isUserResolvableError(result)) {

                try {
                    // 2048 is passed as the request code of the resolution dialog.
                    val dialog = apiAvailability.getErrorDialog(this, result, 2048)
                    dialog?.show()
                    // The flag is set even when getErrorDialog returns null, but not when an
                    // exception is thrown, so only the exception path lets a later call try again.
                    appStateHolder.set(appStateHolder.get().copy(isPlayServicesHintShown = true))
                } catch (e: Exception) {
                    logger.error("Google play available exception")
                    logger.exception(e)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before the observers are registered, on every creation of any screen.
        accountManager.updateUserProperties()

        // A null value and a true value do nothing; only an explicit false, on a screen that needs
        // login and is not itself logged in, starts the logout scenario with the auth error and
        // the label "logout" and then finishes the screen.
        authState.authStateLiveData.toObservableLiveData().liveData.observe(this, Observer { authorized: Boolean? ->

            // если экран требует авторизации но юзер не зашел,  переправляем ан старт
            if (authorized == false && requiresLogin() && !isLoggedIn()) {
                logger.debug("screen requires token, but user is not logged in, moving to start screen")

                loginScenarioHandler.runLogoutScenario(
                    authState.authStateLiveData.error.value as NetworkError?,
                    "logout",
                    this
                )
                finish()
            }
        })

        // A null value is ignored; a false value still dismisses any earlier warning when the post
        // runs, but shows none.
        authState.logoutLiveData.liveData.observe(this, Observer { needWarningOnLogout: Boolean? ->

            if (needWarningOnLogout != null && !isLoggedIn()) {

                // Posting 16 ms later moves the dialog work out of the observer callback; the
                // lifecycle check inside skips the dialog when the screen is destroyed by then.
                mainHandler.postDelayed({
                    errorDialog?.dismiss()

                    // The warning is for a session the server ended (the logout keeps its error),
                    // not for one the user closed; its OK drops the error, so it shows once.
                    if (needWarningOnLogout && authState.logoutLiveData.error.value != null &&
                        lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                        val builder = MaterialAlertDialogBuilder(this)
                        builder.setMessageRes(R.string.dialog_message_token_removed, false)
                        builder.setCancelable(false)
                        builder.setPositiveButton(R.string.str_ok) { _, _ -> authState.logoutLiveData.errorData.value = null }
                        errorDialog = builder.show()
                    }
                }, 16L)
            }
        })

        // Created after the observers, so neither may touch dialogManager synchronously during
        // registration.
        dialogManager = StickyProgressDialog(this)
    }

    override fun onDestroy() {
        // Progress dialogs are cleared before errorDialog is dismissed and before super.onDestroy.
        dialogManager!!.clear()

        errorDialog?.dismiss()
        super.onDestroy()
    }

    override fun finish() {
        // Clearing here as well removes progress dialogs when the auth observer or
        // finishIfNotAllowed ends the screen.
        dialogManager!!.clear()
        super.finish()
    }

    override fun onStop() {
        super.onStop()
        // Progress dialogs do not outlive the screen going to the background.
        dialogManager!!.clear()
    }


    override fun onResume() {
        super.onResume()

        // Connectivity is refreshed first; the root check may then finish the screen during
        // resume.
        ConnectivityReceiver.refresh(this)
        finishIfNotAllowed()
    }

    override fun onPause() {
        super.onPause()
        // Together with onPostResume this records usage time at both ends of the period in the
        // foreground.
        recordUsageTime()
    }

    override fun onPostResume() {
        super.onPostResume()
        recordUsageTime()
    }

    open fun recordUsageTime() {
        if (requiresLogin()) {
            // Screens that do not require login, with requiresLogin overridden to false, never
            // update usage time.
            userDataCache.updateUsageTime()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only a result whose code matches the pending request goes to it; the request is then
        // cleared, so a second result with the same code goes to super.
        if (permissionRequest != null && permissionRequest!!.requestCode == requestCode) {
            permissionRequest!!.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
            permissionRequest = null
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * The check stops at the first doorbell camera in the map; an empty map requests nothing.
     */
    fun requestDoorbellPermissionForMap(cameraMap: CameraMap) {

        requestDoorbellPermissionIfNeeded {
            for ((cameraKey, pair) in cameraMap) {
                val serverInfo = pair.first.serverInfo
                val isDoorbell = serverInfo != null && serverInfo.isDoorbell
                // A camera counts as a doorbell if its server info says so or its cloud (API v5)
                // record has the doorbell feature. Null server info counts as not a doorbell.
                if (isDoorbell || cameraRepository.getCachedCamera(cameraKey)?.hasDoorbellFeature == true) {
                    return@requestDoorbellPermissionIfNeeded true
                }
            }
            return@requestDoorbellPermissionIfNeeded false
        }
    }

    /**
     * Here a server counts only by its deviceType being DOORBELL; an empty collection requests
     * nothing.
     */
    fun requestDoorbellPermissionForServers(serverList: Collection<ServerSlice>) {

        requestDoorbellPermissionIfNeeded {
            for (server in serverList) {
                if (server.deviceType == DeviceType.DOORBELL) {
                    return@requestDoorbellPermissionIfNeeded true
                }
            }
            return@requestDoorbellPermissionIfNeeded false
        }
    }

    /**
     * Asks at most once while the holder stays true: the check runs only when the flag is false,
     * and the flag is set before the request, so a denial or cancel is not asked again. Example:
     * the flag is false and one doorbell server exists, so the flag becomes true and a request
     * with code 117 starts; the next call skips the check entirely.
     */
    private fun requestDoorbellPermissionIfNeeded(check: () -> Boolean) {

        val isAdditionalPermissionsRequestedHolder = additionalPermissionsHolder.get()
        logger.debug("requestDoorbellPermissionIfNeeded isAdditionalPermissionsRequestedHolder = $isAdditionalPermissionsRequestedHolder")

        if (!isAdditionalPermissionsRequestedHolder) {

            if (check()) {
                logger.debug("requestDoorbellPermissionIfNeeded, doing request")
                additionalPermissionsHolder.set(true)
                // Replaces any pending permissionRequest, so a result for the earlier code then
                // falls through to super.
                permissionRequest = PermissionRequest.forRequestCode(REQUEST_ADDITIONAL_PERMISSIONS)
                permissionRequest!!.request(this) { onPermissionRequestDone() }
            }
        }
    }

    private fun onPermissionRequestDone() {
    }

    /**
     * Returns a user-facing message for the given network error.
     */
    fun describeNetworkError(error: NetworkError?): String {
        return get<NetworkErrorMapper>().getErrorMessage(error)
    }

    /**
     * On a cache hit the listener gets the bitmap stamped with the current time and source CACHE,
     * and the loader is never called; on a miss the listener goes to the loader unwrapped, with
     * the server list's last update time.
     */
    fun loadCameraPreview(cameraId: String, outerListener: ImageLoadCallback) {

        val cachedPreview = previewLoader.getCachedPreview(cameraId)
        if (cachedPreview != null) {
            outerListener.onLoaded(CachedBitmap(cachedPreview, Date().time), cameraId, ImageLoadCallback.PreviewSource.CACHE)
            logger.debug("Camera preview for $cameraId, received from cache")
            return
        }

        previewLoader.loadCameraPreviewWithAge(cameraId, outerListener, serverListCache.lastUpdateTime)
        logger.debug("Camera preview for $cameraId, load started")
    }

    /**
     * Unlike loadCameraPreview, the loader path wraps the listener, showing a loading dialog at
     * start and a problem dialog with emptyHintResId on failure.
     */
    protected fun loadCameraPreviewWithProgress(cameraIdentifier: String, @StringRes emptyHintResId: Int, outerListener: ImageLoadCallback?) {

        val cachedPreview = previewLoader.getCachedPreview(cameraIdentifier)
        if (cachedPreview != null) {
            val bitmap = CachedBitmap(cachedPreview, Date().time)
            // On a cache hit a null listener is skipped, as on the loading path below.
            outerListener?.onLoaded(bitmap, cameraIdentifier, ImageLoadCallback.PreviewSource.CACHE)
            return
        }

        previewLoader.loadCameraPreviewWithAge(cameraIdentifier, object : ImageLoadCallback {
            override fun onLoadStarted(from: ImageLoadCallback.PreviewSource, deviceIdentifier: String) {
                val dlg = MaterialAlertDialogBuilder(this@BaseActivity)
                dlg.setMessageRes(R.string.loading, false)
                // A fresh dialog is built for each start and replaces the stored reference, so
                // only the latest one can be dismissed by the later callbacks.
                progressDialog = dlg.create()
                // A delay of 0 asks dialogManager to show it at once.
                dialogManager!!.show(progressDialog!!, 0L)

                outerListener?.onStarted(from, deviceIdentifier)
            }

            override fun onLoadFailed(from: ImageLoadCallback.PreviewSource, deviceIdentifier: String) {
                dialogManager!!.dismiss(progressDialog ?: return, false)

                // The problem dialog is skipped once the screen is destroyed; the outer listener
                // still hears of the failure.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) && lifecycle.currentState != Lifecycle.State.DESTROYED) {
                    val dialog = MaterialAlertDialogBuilder(this@BaseActivity)
                    dialog.setTitle(R.string.problem)
                    dialog.setMessage(emptyHintResId)
                    dialog.setPositiveButton(android.R.string.ok, null)
                    dialog.show()
                }

                outerListener?.onFailed(from, deviceIdentifier)
            }

            override fun onLoaded(bitmap: CachedBitmap, deviceIdentifier: String, from: ImageLoadCallback.PreviewSource) {
                dialogManager!!.dismiss(progressDialog ?: return, false)

                outerListener?.onLoaded(bitmap, deviceIdentifier, from)
            }
        }, serverListCache.lastUpdateTime)
    }

    fun applyThemedStatusBarColor(themedContext: Context, @AttrRes colorExpected: Int) {
        // The class name is passed to MaterialColors to identify this screen in the error raised
        // when the theme does not define the attribute.
        applyStatusBarColor(MaterialColors.getColor(themedContext, colorExpected, javaClass.simpleName))
    }

    fun applyStatusBarColorWithTheme(@AttrRes colorExpected: Int) {
        applyThemedStatusBarColor(this, colorExpected)
    }

    /**
     * Asks for dark or light icons to match the color, then reads the setting back; if the
     * controller did not keep the requested value, the color is layered with status_bar_overlay so
     * the icons stay readable. Example: white with light icons requested but not kept gives white
     * blended with the overlay instead of plain white.
     */
    fun applyStatusBarColor(@ColorInt colorExpected: Int) {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        val contrastNeeded = MaterialColors.isColorLight(colorExpected)
        controller.isAppearanceLightStatusBars = contrastNeeded

        val actualContrast = controller.isAppearanceLightStatusBars
        val statusBarColor = if (actualContrast != contrastNeeded) {
            val colorActive = ContextCompat.getColor(this, R.color.status_bar_overlay)
            MaterialColors.layer(colorExpected, colorActive)
        } else {
            colorExpected
        }

        this.window.statusBarColor = statusBarColor
    }

    /**
     * Finishes screens that require login when the device is rooted.
     */
    private fun finishIfNotAllowed() {

        if (requiresLogin() && isRootDetected()) {
            finish()
        }
    }

    /**
     * Open so screens can supply their own context; caller is passed through to
     * CameraContextManager.
     */
    open fun createCameraContext(caller: String): CameraContext {
        return cameraContextFactory.getCameraContext(caller)
    }

    /**
     * The context of the camera this screen works on: the one CameraContextManager holds as the
     * current camera.
     */
    fun createBaseCameraContext(): CameraContext {
        return cameraContextFactory.getCameraContext("BaseActivity")
    }

    /** The current camera's context, as createBaseCameraContext gives it. */
    fun currentInstance(): CameraContext = createBaseCameraContext()

    /** The signed-in user's data and its updates. */
    fun userManager(): UserRepository = userRepository

    /** The cameras and servers of the account. */
    fun camerasProvider(): CamerasProvider = cameraRepository

    /** The tracker that screens report their views to. */
    fun getScreenTracker(): AnalyticsTracker = accountManager

    /** A progress-dialog builder for a network call, as createDialogResult gives it. */
    fun <T> progressCallBuilder(): StickyProgressDialog.CallEnqueueBuilder<T> = createDialogResult()

    fun runWithStoragePermission(permissionCode: Int, runnable: Runnable) {

        // From Android Q on, the runnable runs at once without asking; on earlier versions it runs
        // only after the request made with permissionCode completes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            runnable.run()
        } else {
            requestPermissionAndRun(permissionCode) { runnable.run() }
        }
    }

    fun requestPermissionAndRun(requestCode: Int, runnable: Runnable) {
        requestPermissionWithCallbacks(requestCode, runnable, null)
    }

    /**
     * The request is stored only after it has started, so its result reaches it through
     * onRequestPermissionsResult when the codes match.
     */
    fun requestPermissionWithCallbacks(requestCode: Int, successRunnable: Runnable, failureRunnable: Runnable?) {
        val request = PermissionRequest.forRequestCode(requestCode)
        request.requestWithCancel(this, successRunnable, failureRunnable)
        permissionRequest = request
    }


    fun getCameraMap(): CameraMap = cameraRepository.cameraMap

    fun setCameraStateValue(value: PlayerAnalytics?) {
        // Writes into the injected holder, where getCameraStateValue reads it back.
        cameraState.set(value)
    }

    fun getCameraStateValue(): PlayerAnalytics? {
        return cameraState.get()
    }

    fun <T> createDialogResult(): StickyProgressDialog.CallEnqueueBuilder<T> {
        // Throws before onCreate, since dialogManager is still null then.
        return dialogManager!!.newBuilder()
    }

    /** A progress-dialog builder for a network call, as createDialogResult gives it. */
    fun <T> callHelper(): StickyProgressDialog.CallEnqueueBuilder<T> = createDialogResult()

    /**
     * Makes the screen's toolbar (a ToolbarHost's own, else the view with id toolbar) its action
     * bar; without one nothing happens. haveHomeAsUp shows the up arrow; animate fades the
     * toolbar's content changes.
     */
    open fun configureToolbar(haveHomeAsUp: Boolean = true, animate: Boolean = false) {
        val toolbar = (this as? ToolbarHost)?.toolbar ?: findViewById<Toolbar>(ViewIds.toolbar) ?: return
        if (animate) {
            // Only adds a transition; calling again with animate false leaves one set earlier in
            // place.
            toolbar.layoutTransition = LayoutTransition()
        }
        // Replaces any action bar this screen had, and toolbarTitle then reads and writes this
        // toolbar's title.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(haveHomeAsUp)
    }

    /** The action bar's title; null while the screen has no action bar. */
    var toolbarTitle: CharSequence?
        get() = supportActionBar?.title
        set(value) {
            supportActionBar?.title = value
        }

    companion object {

        /**
         * Request code for the doorbell permission request, used to match its result in
         * onRequestPermissionsResult.
         */
        private const val REQUEST_ADDITIONAL_PERMISSIONS = 117
    }
}
