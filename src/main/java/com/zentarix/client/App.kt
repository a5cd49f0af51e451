/*
 * Sets up the whole process at startup. It starts Koin first, then resolves services from it,
 * because every lazy property and every getKoin() call depends on Koin already running. When cloud
 * info arrives through LiveData, the network SDK is replaced and the banner components are told
 * about it. CloudInfoObserver keeps asking for cloud info on each connectivity change until some
 * exists, then removes itself. The banner, badge and remote-config work runs as flows and
 * coroutines in the process lifecycle scope.
 */
package com.zentarix.client

import android.app.ActivityManager
import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import badge.BadgeManager
import app.banner.EmailConfirmationBanner
import app.banner.PilotBanner
import com.facebook.stetho.Stetho
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.zentarix.client.common.BiometricApprover
import com.zentarix.client.common.NetworkSdkFactory
import com.zentarix.client.firebaseremoteconfig.RemoteConfigManager
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.model.data.MutableAppLifeCycleRepository
import com.zentarix.client.model.usecases.PilotBannerUseCase
import com.zentarix.client.services.firebase.fcm.FcmSubscriptionWorker
import com.zentarix.client.services.firebase.fcm.OldNotificationChannelManager
import com.zentarix.client.ui.facerecognition.repository.local.JalnoTroDatabase
import com.zentarix.client.utility.AppLifecycleTracker
import com.zentarix.client.utility.RingtonesLoadTask
import com.zentarix.client.utility.ServerListCache
import com.zentarix.client.utility.kt.initKoin
import com.zentarix.feature.banner.data.BannerManager
import com.zentarix.feature.banner.sevice.BannerServiceProvider
import com.zentarix.sdk.network.data.v5.CloudInfo
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import tracking.FcmEventsTracker
import holders.NetworkSdkHolder as SdkHolder
import holders.CloudInfoHolder as ServerListHolder
import logging.Logger
import migration.UserDataMigration
import sounds.NotificationSounds
import analytics.Analytics
import monitoring.WifiStateReceiver
import network.state.ConnectivityReceiver
import notifications2.CameraEventNotifier
import org.koin.android.ext.android.getKoin
import org.koin.core.qualifier.named
import repository.CameraSyncRepository
import app.api.CloudInfoRepository
import app.api.PartnerInfoRepository
import app.ui.common.awaitFirstResult
import app.ui.common.hasValue
import app.archive.BannerController
import java.util.Locale
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

open class App : Application() {
    /**
     * Set once in onCreate and kept in this field, so the Application holds a reference to the
     * repository for the life of the process.
     */
    private var cameraSyncRepository: CameraSyncRepository? = null
    /**
     * This and the lazy properties below resolve from Koin on first access, so they must not be
     * read until initKoin in onCreate has run.
     */
    private val logger: Logger by lazy {
        getKoin().get()
    }
    private val fcmEventsTracker: FcmEventsTracker by lazy {
        getKoin().get()
    }

    private val userDataCache: UserDataCache by lazy { getKoin().get() }
    private val notificationRepository: CameraEventNotifier by lazy {
        getKoin().get()
    }

    private val remoteConfig: RemoteConfigManager by lazy {
        getKoin().get()
    }

    private val bannerManager: BannerManager by lazy {
        getKoin().get()
    }

    private val bannerStatusRepository: BannerController by lazy {
        getKoin().get()
    }
    private val pilotBannerUseCase: PilotBannerUseCase by lazy {
        getKoin().get()
    }

    override fun onCreate() {
        super.onCreate()

        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        val lifecycleScope = ProcessLifecycleOwner.get().lifecycleScope
        // Must come before every getKoin() call and lazy-property read in this method.
        initKoin()
        // The `package` field limits delivery of this broadcast to that single application
        // package.
        sendBroadcast(Intent().apply {
            action = "com.zentarix.client.ACTION_KOIN_STARTED"
            `package` = "com.getoco.cloudclient"
        })

        // Takes the first bound MutableAppLifeCycleRepository; first() throws if Koin has none
        // bound.
        val lifeCycleRepository = getKoin().getAll<MutableAppLifeCycleRepository>().first()
        val appLifecycleTracker = AppLifecycleTracker(lifeCycleRepository)
        registerActivityLifecycleCallbacks(appLifecycleTracker)

        // Stetho starts only when the approver registered under this qualifier approves.
        val stethoApprover = getKoin().get<BiometricApprover>(named("StethoUseApprover"))
        if (stethoApprover.isApproved()) {
            Stetho.initializeWithDefaults(this)
        }

        // Runs before connectedLiveData gets its observer and before the connectivity receiver is
        // registered below.
        ConnectivityReceiver.refresh(this)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        val cloudInfoRepository = getKoin().get<CloudInfoRepository>()
        val cloudInfoObserver = CloudInfoObserver(cloudInfoRepository)
        // This observer is never removed. A null list is skipped. Each non-null list rebuilds the
        // SDK, stores it in the holder and hands it to the banner provider before telling the
        // banner manager.
        cloudInfoRepository.cloudInfoLiveData.liveData.observeForever { cloudInfoList: List<CloudInfo>? ->
            if (cloudInfoList == null) {
                return@observeForever
            }
            val networkSdk = getKoin().get<NetworkSdkFactory>().replaceSdk(getKoin().get<ZentarixNetworkSdk>(), false)
            getKoin().get<SdkHolder>().sdk = networkSdk
            getKoin().get<BannerServiceProvider>().onNetworkUpdated(networkSdk)

            bannerManager.onCloudInfoReceived()
        }

        // flowWithLifecycle collects only while the process lifecycle is at least STARTED, so
        // collection pauses in the background. A true value adds the email banner with High
        // priority; false removes it by its id.
        bannerStatusRepository.needToDisplayBanner.flowWithLifecycle(lifecycle).onEach { needToDisplayBanner ->
            if (needToDisplayBanner) {
                bannerManager.addCustomBanner(
                    BannerManager.Mode.AUTHORIZED,
                    BannerManager.CustomBannerPriority.High(),
                    EmailConfirmationBanner(bannerStatusRepository)
                )
            } else {
                bannerManager.removeCustomBanner(EmailConfirmationBanner.bannerId)
            }
        }.launchIn(lifecycleScope)

        // Follows the same add-or-remove pattern as the email banner, but gives the pilot banner
        // Low priority.
        pilotBannerUseCase.needToDisplayBanner.flowWithLifecycle(lifecycle).onEach { needToDisplayBanner ->
            if (needToDisplayBanner) {
                bannerManager.addCustomBanner(
                    BannerManager.Mode.AUTHORIZED,
                    BannerManager.CustomBannerPriority.Low(),
                    PilotBanner(pilotBannerUseCase)
                )
            } else {
                bannerManager.removeCustomBanner(PilotBanner.bannerId)
            }
        }.launchIn(lifecycleScope)

        // The observer stays attached until cloud info has a value and then detaches itself.
        ConnectivityReceiver.connectedLiveData.observeForever(cloudInfoObserver)
        val networkSdk = getKoin().get<ZentarixNetworkSdk>()
        logger.debug("ServiceProvider init, has access token: ${networkSdk.hasAccessToken()}")

        getKoin().get<PartnerInfoRepository>().requestPartnerInfoUpdate()

        cameraSyncRepository = getKoin().get()
        val ringtonesProviderHolder = getKoin().get<ServerListHolder<NotificationSounds>>(named("RingtonesProvider"))
        val ringtonesTask = RingtonesLoadTask(this, ringtonesProviderHolder)
        ringtonesTask.execute()

        // Locale.US keeps the digit formatting of the log line the same whatever the device
        // locale.
        logger.info(
            String.format(
                Locale.US, "App memory space limit: %d bytes, memory class: %d MB",
                Runtime.getRuntime().maxMemory(), (getSystemService(ACTIVITY_SERVICE) as ActivityManager).memoryClass
            )
        )

        val camList = userDataCache.camerasRoster

        OldNotificationChannelManager.initialize(this)

        // Passes the cached camera roster to ServerListCache at startup.
        getKoin().get<ServerListCache>().process(camList)

        getKoin().get<Analytics>().init()

        // Both receivers are registered in code, and both listen for CONNECTIVITY_CHANGE;
        // WifiStateReceiver also gets WIFI_STATE_CHANGED.
        registerReceiver(
            ConnectivityReceiver(),
            IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        )
        registerReceiver(
            WifiStateReceiver(),
            IntentFilter().apply {
                addAction("android.net.conn.CONNECTIVITY_CHANGE")
                addAction("android.net.wifi.WIFI_STATE_CHANGED")
            }
        )

        // Registration comes before the first tracked event and before the subscription worker is
        // scheduled, which receives the same tracker.
        fcmEventsTracker.register(this)

        fcmEventsTracker.trackEvent("App.onCreate()")
        FcmSubscriptionWorker.scheduleSubscription(this, fcmEventsTracker)

        // Instantiate the database eagerly
        getKoin().get<JalnoTroDatabase>()

        // The flag is set before the token check, so this runs only once even when no token
        // exists. wasLoginEverPerformed is only ever set to true here, never cleared.
        if (!userDataCache.wasUserEverLoggedInMigrationMade) {
            userDataCache.wasUserEverLoggedInMigrationMade = true
            if (getKoin().get<ZentarixNetworkSdk>(named("InitialNetwork")).hasAccessToken()) {
                userDataCache.wasLoginEverPerformed = true
            }
        }

        // The fetch starts right away. The coroutine suspends until remote-config state gives its
        // first result, and only then migrates user data.
        remoteConfig.fetchAndActivateRemoteConfig()
        lifecycleScope.launch {
            remoteConfig.state.awaitFirstResult()
            UserDataMigration.migrate(userDataCache)
        }

        // Each count emission updates the launcher badge for as long as the process lifecycle
        // scope is alive.
        notificationRepository.countFlow.onEach(::updateNotificationBadge).launchIn(lifecycleScope)

        AppCompatDelegate.setDefaultNightMode(userDataCache.appColorScheme)

        // Crashlytics collection is re-enabled or disabled on every launch, following the
        // approver's current answer.
        Firebase.crashlytics.setCrashlyticsCollectionEnabled(
            getKoin().get<BiometricApprover>(named("CrashlyticsApprover"))
                .isApproved()
        )
    }

    /**
     * A positive count shows the badge and anything else clears it; for example, 3 applies a count
     * of 3, while 0 removes the badge.
     */
    private fun updateNotificationBadge(count: Int) {
        if (count > 0) BadgeManager.applyCount(this, count)
        else BadgeManager.removeCount(this)
    }

    /**
     * Keeps asking for cloud info until some is present. If cloud info already has a value, it
     * detaches from connectedLiveData. Otherwise a true (connected) value triggers a request, and
     * a false value does nothing, so it waits for the next change.
     */
    private class CloudInfoObserver(private val cloudInfoRepository: CloudInfoRepository) : Observer<Boolean> {
        override fun onChanged(onConnected: Boolean) {
            val hasCI = cloudInfoRepository.cloudInfoLiveData.hasValue()
            if (hasCI) {
                ConnectivityReceiver.connectedLiveData.removeObserver(this)
            } else if (onConnected) {
                cloudInfoRepository.requestCloudInfoUpdate()
            }
        }
    }
}
