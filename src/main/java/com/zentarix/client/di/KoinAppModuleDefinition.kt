// Registrations are written out the way the Koin DSL expands them, which reaches Koin's internal module API.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(KoinInternalApi::class)

package com.zentarix.client.di

import android.app.DownloadManager
import analytics.Analytics
import app.api.ArchiveCalendarSource as ArchiveCalendarSourceApi
import app.api.AuthStateRepository
import app.api.CloudInfoRepository
import app.api.ArchiveRecordsSource
import app.api.ExportedRecordsRepository
import app.api.LoginDataRepository
import app.api.NotificationSettingsRepository
import app.api.NotificationStateSource
import app.api.PartnerInfoRepository
import app.api.UserRepository
import app.archive.ArchiveCalendarSource
import app.archive.AuthController
import app.archive.AutoUpdateController
import app.archive.BannerController
import app.archive.ExportedRecordsSource
import app.archive.PasswordVerifier
import app.camera.layouts.CameraLayoutRepository
import app.camera.layouts.LayoutSettingsStore
import androidx.work.WorkManager
import appcontext.AppContextHolder
import clientinfo.ClientAppInfoProvider
import clientinfo.ClientDeviceInfoProvider
import clientinfo.ClientOsInfoProvider
import tracking.FcmEventsTracker
import app.keystore.BiometricCipherProvider
import livepreview.LivePreviewProvider
import logging.Logger
import approvers.ApprovalsStore
import approvers.LoginConfig
import app.preview.PreviewLoaders
import playback.ProfileRepository
import cache.PreviewCache
import app.ui.TutorialScreensLoader
import app.ui.common.FinishReceiver
import app.ui.common.LifecycleProvider
import app.ui.common.ResourceDimens
import app.ui.common.ResourceStringProvider
import com.zentarix.client.common.AppLifeCycleRepository
import com.zentarix.client.common.AsyncFetcher
import com.zentarix.client.common.BiometricApprover
import com.zentarix.client.common.CacheOwner
import com.zentarix.client.common.CredentialsProvider
import com.zentarix.client.common.IntentFactory
import com.zentarix.client.utility.NetworkErrorMapper
import com.zentarix.client.common.NetworkSdkFactory
import com.zentarix.client.common.ScopeProvider
import com.zentarix.client.common.UsageTimeHolder
import com.zentarix.client.data.camerasettings.video.VideoConfigurationRepository
import com.zentarix.client.model.CameraMap
import com.zentarix.client.model.LogoutObserver
import com.zentarix.client.model.TemperatureScale
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.model.data.MutableAppLifeCycleRepository
import com.zentarix.client.model.data.SignUpFormDataRepository
import com.zentarix.client.model.usecases.AppStartInteractor
import com.zentarix.client.model.usecases.ArchiveExportUseCase
import com.zentarix.client.model.usecases.NotificationSettingsStatusInteractor
import org.koin.dsl.bind
import com.zentarix.client.domain.settings.NotificationSettingsInteractor
import com.zentarix.client.model.usecases.PilotBannerUseCase
import com.zentarix.client.services.firebase.fcm.CloudMessagingHandler
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.facerecognition.repository.local.JalnoTroDatabase
import com.zentarix.client.utility.CameraContextManager
import com.zentarix.client.utility.ListConsumer
import com.zentarix.client.utility.RefreshIntervalProvider
import com.zentarix.client.utility.ServerListCache
import com.zentarix.feature.abstraction.LoginScenarioHandler
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.service.ClientInfo
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.service.v5.Api5Service
import jalnotro.JalnoTroHandler
import folders.FolderListProvider
import motiondetector.viewmodel.MotionDetectorViewModelFactory
import notifications.CameraNotifier
import notifications.CloudNotifier
import notifications.NotificationChannelManager
import notifications2.CameraEventNotifier
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.withOptions
import org.koin.core.qualifier.named
import org.koin.core.registry.ScopeRegistry
import org.koin.dsl.module
import org.koin.android.ext.koin.androidContext
import app.analytics.AnalyticsTracker
import approvers.DefaultApprover
import approvers.DelegatingApprover
import com.google.firebase.analytics.FirebaseAnalytics
import com.zentarix.client.model.usecases.GroupsInfoStatusResolver
import events.EventBus
import repository.CameraSyncRepository
import storage.ExportedArchiveSubPathProvider
import java.util.Locale
import store.DefaultStateHolder
import values.MutableValue
import values.ValueProvider
import java.util.concurrent.ExecutorService
import kotlin.reflect.KClass

/**
 * Registers the application's root-scope dependency definitions into a Koin Module by building
 * each BeanDefinition by hand. Each entry pairs a lookup class and an optional name with a
 * definition object that builds the value, and with a kind. Singleton kinds go into
 * SingleInstanceFactory, which builds on the first request and then keeps the result. Factory
 * kinds go into FactoryInstanceFactory, which builds again on every request. Each factory is
 * indexed under its class, name and root scope qualifier, two entries gain a second lookup class,
 * and one call opens a PreviewLiveData scope. CoreModule applies this object to its own module and
 * then adds a few definitions written with the DSL.
 */
internal object KoinAppModuleDefinition : (Module) -> Unit {
    /**
     * Only records definitions into the module passed in and builds nothing. Instances come into
     * being at a later get or at eager start, after every module is loaded, so the order of the
     * registrations below does not limit which dependencies a definition may ask for.
     */
    override fun invoke(module: Module) {
        // apply makes the module the receiver, so indexPrimaryType, prepareForCreationAtStart and
        // _createdAtStart below all act on that same module instance.
        module.apply {
            // The definition object is the function Koin calls to build the value. The class given
            // to BeanDefinition below is only the lookup key, so requests for
            // ClientAppInfoProvider get whatever DefaultStoreFactory returns.
            val definition = DefaultStoreFactory
            // ScopeRegistry here is its companion object. scopeRegistry3, scopeRegistry4 and
            // scopeRegistry5 all refer to that one object, so every rootScopeQualifier read in
            // this method gives the same value.
            val scopeRegistry3 = ScopeRegistry
            // Placing the definition in the root scope makes it visible to every lookup. Scopes
            // that Koin creates are linked to the root by default, so code inside a child scope
            // also falls back to these entries.
            val scopeQualifier = scopeRegistry3.rootScopeQualifier
            // The kind is stored on the definition, but caching comes from the instance factory
            // chosen below. Each entry in this method pairs Singleton with SingleInstanceFactory
            // and Factory with FactoryInstanceFactory, which keeps the two in agreement.
            val kind = Kind.Singleton
            // An empty list of secondary types means the entry can be found only under its primary
            // class, unless a bind call adds another key.
            val levels = emptyList<KClass<*>>()
            // The arguments are, in order, scope qualifier, primary class, name qualifier,
            // definition, kind and secondary types. A null name makes this the unnamed
            // ClientAppInfoProvider entry, which a plain get with no named argument reaches.
            val bean = BeanDefinition(
                scopeQualifier,
                ClientAppInfoProvider::class,
                null,
                definition,
                kind,
                levels
            )
            // SingleInstanceFactory runs the definition on the first get and returns the stored
            // result to every later get, until the Koin application is stopped or the module is
            // unloaded.
            val factory = SingleInstanceFactory(bean)
            // Saves the factory in the module under a key built from the primary class, the name
            // qualifier and the scope qualifier. Two entries can share a class only when one of
            // the other two parts differs. Matching is on the exact class, so a request for a
            // supertype or subtype of ClientAppInfoProvider does not hit this entry.
            indexPrimaryType(factory)
            // The flag comes from the module's createdAtStart setting. CoreModule uses module's
            // default of false, so there this branch is skipped and each singleton waits for its
            // first lookup. When the flag is true, the factory joins the module's eager set and
            // Koin builds it once startKoin has loaded all modules.
            if (_createdAtStart) prepareForCreationAtStart(factory)
            // Only builds the module and factory pair that option calls such as withOptions and
            // bind chain onto. The registration already happened in indexPrimaryType, so dropping
            // the result, as here, changes nothing.
            KoinDefinition(this, factory)
            val definition2 = ClientDeviceInfoProviderFactory
            val scopeQualifier2 = scopeRegistry3.rootScopeQualifier
            val kind2 = Kind.Singleton
            val levels2 = emptyList<KClass<*>>()
            val bean2 = BeanDefinition(
                scopeQualifier2,
                ClientDeviceInfoProvider::class,
                null,
                definition2,
                kind2,
                levels2
            )
            val factory2 = SingleInstanceFactory(bean2)
            indexPrimaryType(factory2)
            if (_createdAtStart) prepareForCreationAtStart(factory2)
            KoinDefinition(this, factory2)
            // ClientInfo is a network SDK type. Every Koin consumer of it shares the one instance
            // ClientInfoFactory returns on the first lookup, instead of building its own.
            val definition4 = ClientInfoFactory
            val scopeQualifier4 = scopeRegistry3.rootScopeQualifier
            val kind4 = Kind.Singleton
            val levels4 = emptyList<KClass<*>>()
            val bean4 = BeanDefinition(
                scopeQualifier4,
                ClientInfo::class,
                null,
                definition4,
                kind4,
                levels4
            )
            val factory4 = SingleInstanceFactory(bean4)
            indexPrimaryType(factory4)
            if (_createdAtStart) prepareForCreationAtStart(factory4)
            KoinDefinition(this, factory4)
            // Lookups must pass named("CrashlyticsApprover") with exactly this string. Names are
            // matched as text, so a misspelt name does not fall back to any other
            // BiometricApprover entry.
            val qualifier2 = named("CrashlyticsApprover")
            // The key and the builder are independent.
            // get<BiometricApprover>(named("CrashlyticsApprover")) reaches
            // DebugApproverWrapperFactory, while the DebugApprover name further down is a separate
            // key served by FeatureApproverFactory.
            val definition6 = DebugApproverWrapperFactory
            val scopeQualifier6 = scopeRegistry3.rootScopeQualifier
            val kind6 = Kind.Singleton
            val levels6 = emptyList<KClass<*>>()
            // BiometricApprover is the primary class of several entries in this module, each under
            // its own name. None of them here is unnamed, so code resolving a BiometricApprover
            // from this module has to state which name it wants.
            val bean6 = BeanDefinition(
                scopeQualifier6,
                BiometricApprover::class,
                qualifier2,
                definition6,
                kind6,
                levels6
            )
            val factory6 = SingleInstanceFactory(bean6)
            indexPrimaryType(factory6)
            if (_createdAtStart) prepareForCreationAtStart(factory6)
            KoinDefinition(this, factory6)
            val definition7 = TemperatureScaleFactory
            val scopeQualifier7 = scopeRegistry3.rootScopeQualifier
            val kind7 = Kind.Singleton
            val levels7 = emptyList<KClass<*>>()
            val bean7 = BeanDefinition(
                scopeQualifier7,
                TemperatureScale::class,
                null,
                definition7,
                kind7,
                levels7
            )
            val factory7 = SingleInstanceFactory(bean7)
            indexPrimaryType(factory7)
            if (_createdAtStart) prepareForCreationAtStart(factory7)
            KoinDefinition(this, factory7)
            // Requests for BannerController get what EmailConfirmationBannerUseCaseFactory builds.
            // PilotBannerUseCase below is a different key with its own single, so the two lookups
            // never return the same object.
            val definition8 = EmailConfirmationBannerUseCaseFactory
            val scopeQualifier8 = scopeRegistry3.rootScopeQualifier
            val kind8 = Kind.Singleton
            val levels8 = emptyList<KClass<*>>()
            val bean8 = BeanDefinition(
                scopeQualifier8,
                BannerController::class,
                null,
                definition8,
                kind8,
                levels8
            )
            val factory8 = SingleInstanceFactory(bean8)
            indexPrimaryType(factory8)
            if (_createdAtStart) prepareForCreationAtStart(factory8)
            KoinDefinition(this, factory8)
            val definition9 = PilotBannerUseCaseFactory
            val scopeQualifier9 = scopeRegistry3.rootScopeQualifier
            val kind9 = Kind.Singleton
            val levels9 = emptyList<KClass<*>>()
            val bean9 = BeanDefinition(
                scopeQualifier9,
                PilotBannerUseCase::class,
                null,
                definition9,
                kind9,
                levels9
            )
            val factory9 = SingleInstanceFactory(bean9)
            indexPrimaryType(factory9)
            if (_createdAtStart) prepareForCreationAtStart(factory9)
            KoinDefinition(this, factory9)
            // Requests for JalnoTroHandler get what ContextServiceFactory builds. As a single, it
            // is created on its first lookup, not when this registration runs.
            val definition14 = ContextServiceFactory
            val scopeQualifier14 = scopeRegistry3.rootScopeQualifier
            val kind14 = Kind.Singleton
            val levels14 = emptyList<KClass<*>>()
            val bean14 = BeanDefinition(
                scopeQualifier14,
                JalnoTroHandler::class,
                null,
                definition14,
                kind14,
                levels14
            )
            val factory14 = SingleInstanceFactory(bean14)
            indexPrimaryType(factory14)
            if (_createdAtStart) prepareForCreationAtStart(factory14)
            KoinDefinition(this, factory14)
            // Kept as a single, so every user of JalnoTroDatabase within one Koin application
            // shares one object instead of opening its own.
            val definition15 = JalnoTroDatabaseFactory
            val scopeQualifier15 = scopeRegistry3.rootScopeQualifier
            val kind15 = Kind.Singleton
            val levels15 = emptyList<KClass<*>>()
            val bean15 = BeanDefinition(
                scopeQualifier15,
                JalnoTroDatabase::class,
                null,
                definition15,
                kind15,
                levels15
            )
            val factory15 = SingleInstanceFactory(bean15)
            indexPrimaryType(factory15)
            if (_createdAtStart) prepareForCreationAtStart(factory15)
            KoinDefinition(this, factory15)
            val definition17 = LayoutSettingsStoreFactory
            val scopeQualifier17 = scopeRegistry3.rootScopeQualifier
            val kind17 = Kind.Singleton
            val levels17 = emptyList<KClass<*>>()
            val bean17 = BeanDefinition(
                scopeQualifier17,
                LayoutSettingsStore::class,
                null,
                definition17,
                kind17,
                levels17
            )
            val factory17 = SingleInstanceFactory(bean17)
            indexPrimaryType(factory17)
            if (_createdAtStart) prepareForCreationAtStart(factory17)
            KoinDefinition(this, factory17)
            // Analytics from the analytics package is its own key. The FirebaseAnalytics and
            // AnalyticsTracker singles in CoreModule are separate keys, so asking for one never
            // yields another.
            val definition18 = AnalyticsFactory
            val scopeQualifier18 = scopeRegistry3.rootScopeQualifier
            val kind18 = Kind.Singleton
            val levels18 = emptyList<KClass<*>>()
            val bean18 = BeanDefinition(
                scopeQualifier18,
                Analytics::class,
                null,
                definition18,
                kind18,
                levels18
            )
            val factory18 = SingleInstanceFactory(bean18)
            indexPrimaryType(factory18)
            if (_createdAtStart) prepareForCreationAtStart(factory18)
            KoinDefinition(this, factory18)
            // MutableValue is registered under several names. The type argument is erased at
            // runtime and plays no part in the key, so
            // get<MutableValue<String>>(named("AppState")) and the same call with any other type
            // argument both reach AppStateHolderFactory. Only the name chooses the entry, and the
            // caller's type argument is not checked against what the factory built.
            val qualifier3 = named("AppState")
            val definition19 = AppStateHolderFactory
            val scopeQualifier19 = scopeRegistry3.rootScopeQualifier
            val kind19 = Kind.Singleton
            val levels19 = emptyList<KClass<*>>()
            val bean19 = BeanDefinition(
                scopeQualifier19,
                MutableValue::class,
                qualifier3,
                definition19,
                kind19,
                levels19
            )
            val factory19 = SingleInstanceFactory(bean19)
            indexPrimaryType(factory19)
            if (_createdAtStart) prepareForCreationAtStart(factory19)
            KoinDefinition(this, factory19)
            // For example, get<MutableValue<Int>>(named("ServerListSizeType")) forms the key
            // (MutableValue, ServerListSizeType, root) and lands on ZeroCounterStateFactory. The
            // same call without the name reaches the unnamed entry served by NullableStateFactory
            // instead.
            val qualifier4 = named("ServerListSizeType")
            val definition20 = ZeroCounterStateFactory
            val scopeQualifier20 = scopeRegistry3.rootScopeQualifier
            val kind20 = Kind.Singleton
            val levels20 = emptyList<KClass<*>>()
            val bean20 = BeanDefinition(
                scopeQualifier20,
                MutableValue::class,
                qualifier4,
                definition20,
                kind20,
                levels20
            )
            val factory20 = SingleInstanceFactory(bean20)
            indexPrimaryType(factory20)
            if (_createdAtStart) prepareForCreationAtStart(factory20)
            KoinDefinition(this, factory20)
            // ServerListCache is the primary key here. The withOptions call below gives this same
            // single a second key.
            val definition21 = UtilityConfigFactory
            val scopeQualifier21 = scopeRegistry3.rootScopeQualifier
            val kind21 = Kind.Singleton
            val levels21 = emptyList<KClass<*>>()
            val bean21 = BeanDefinition(
                scopeQualifier21,
                ServerListCache::class,
                null,
                definition21,
                kind21,
                levels21
            )
            val factory21 = SingleInstanceFactory(bean21)
            indexPrimaryType(factory21)
            if (_createdAtStart) prepareForCreationAtStart(factory21)
            // withOptions runs the block on the definition already stored and then indexes any
            // secondary types the block added. Afterwards get<ServerListCache>() and
            // get<ListConsumer<Server>>() return one cached object, built by whichever of the two
            // lookups comes first.
            KoinDefinition(this, factory21) withOptions {
                // The Server argument is erased, so the added key is ListConsumer alone. Within
                // this module, an unnamed get of ListConsumer with any element type reaches this
                // cache.
                bind<ListConsumer<Server>>()
            }
            // RefreshIntervalProvider resolves to what ServerListSizeFactory builds. It has no
            // link at lookup time to the ServerListSizeType value holder above, which is a
            // separate key.
            val definition22 = ServerListSizeFactory
            val scopeQualifier22 = scopeRegistry3.rootScopeQualifier
            val kind22 = Kind.Singleton
            val levels22 = emptyList<KClass<*>>()
            val bean22 = BeanDefinition(
                scopeQualifier22,
                RefreshIntervalProvider::class,
                null,
                definition22,
                kind22,
                levels22
            )
            val factory22 = SingleInstanceFactory(bean22)
            indexPrimaryType(factory22)
            if (_createdAtStart) prepareForCreationAtStart(factory22)
            KoinDefinition(this, factory22)
            // get<MutableValue<Boolean>>(named("isAdditionalPermissionsRequested")) reaches
            // FalseFlagStateFactory. Because the entry is a single, every holder of this name
            // shares the object the factory returned first, so a change made through one holder is
            // seen by the others.
            val qualifier5 = named("isAdditionalPermissionsRequested")
            val definition23 = FalseFlagStateFactory
            val scopeQualifier23 = scopeRegistry3.rootScopeQualifier
            val kind23 = Kind.Singleton
            val levels23 = emptyList<KClass<*>>()
            val bean23 = BeanDefinition(
                scopeQualifier23,
                MutableValue::class,
                qualifier5,
                definition23,
                kind23,
                levels23
            )
            val factory23 = SingleInstanceFactory(bean23)
            indexPrimaryType(factory23)
            if (_createdAtStart) prepareForCreationAtStart(factory23)
            KoinDefinition(this, factory23)
            val definition24 = FcmEventsTrackerFactory
            val scopeQualifier24 = scopeRegistry3.rootScopeQualifier
            val kind24 = Kind.Singleton
            val levels24 = emptyList<KClass<*>>()
            val bean24 = BeanDefinition(
                scopeQualifier24,
                FcmEventsTracker::class,
                null,
                definition24,
                kind24,
                levels24
            )
            val factory24 = SingleInstanceFactory(bean24)
            indexPrimaryType(factory24)
            if (_createdAtStart) prepareForCreationAtStart(factory24)
            KoinDefinition(this, factory24)
            val definition25 = FolderListProviderFactory
            val scopeQualifier25 = scopeRegistry3.rootScopeQualifier
            val kind25 = Kind.Singleton
            val levels25 = emptyList<KClass<*>>()
            val bean25 = BeanDefinition(
                scopeQualifier25,
                FolderListProvider::class,
                null,
                definition25,
                kind25,
                levels25
            )
            val factory25 = SingleInstanceFactory(bean25)
            indexPrimaryType(factory25)
            if (_createdAtStart) prepareForCreationAtStart(factory25)
            KoinDefinition(this, factory25)
            // Callers reach this holder only by passing the AppVersionHolder name.
            // EmptyValueHolderFactory decides its starting content when the single is first built.
            val qualifier6 = named("AppVersionHolder")
            val definition26 = EmptyValueHolderFactory
            val scopeQualifier26 = scopeRegistry3.rootScopeQualifier
            val kind26 = Kind.Singleton
            val levels26 = emptyList<KClass<*>>()
            val bean26 = BeanDefinition(
                scopeQualifier26,
                MutableValue::class,
                qualifier6,
                definition26,
                kind26,
                levels26
            )
            val factory26 = SingleInstanceFactory(bean26)
            indexPrimaryType(factory26)
            if (_createdAtStart) prepareForCreationAtStart(factory26)
            KoinDefinition(this, factory26)
            // The DebugApprover name is served by FeatureApproverFactory as a single. The
            // ShowFeatureApprover entry further down shares the BiometricApprover class but is a
            // factory, so the name a caller passes also decides whether it gets a shared or a
            // fresh object.
            val qualifier7 = named("DebugApprover")
            val definition27 = FeatureApproverFactory
            val scopeQualifier27 = scopeRegistry3.rootScopeQualifier
            val kind27 = Kind.Singleton
            val levels27 = emptyList<KClass<*>>()
            val bean27 = BeanDefinition(
                scopeQualifier27,
                BiometricApprover::class,
                qualifier7,
                definition27,
                kind27,
                levels27
            )
            val factory27 = SingleInstanceFactory(bean27)
            indexPrimaryType(factory27)
            if (_createdAtStart) prepareForCreationAtStart(factory27)
            KoinDefinition(this, factory27)
            // One PreviewCache, built by DeviceRegistryFactory, outlives any screen that uses it,
            // because Koin keeps singles until the application is stopped.
            val definition28 = DeviceRegistryFactory
            val scopeQualifier28 = scopeRegistry3.rootScopeQualifier
            val kind28 = Kind.Singleton
            val levels28 = emptyList<KClass<*>>()
            val bean28 = BeanDefinition(
                scopeQualifier28,
                PreviewCache::class,
                null,
                definition28,
                kind28,
                levels28
            )
            val factory28 = SingleInstanceFactory(bean28)
            indexPrimaryType(factory28)
            if (_createdAtStart) prepareForCreationAtStart(factory28)
            KoinDefinition(this, factory28)
            // Requests for PreviewLoaders get what CameraListRepositoryFactory builds, cached
            // after the first lookup.
            val definition29 = CameraListRepositoryFactory
            val scopeQualifier29 = scopeRegistry3.rootScopeQualifier
            val kind29 = Kind.Singleton
            val levels29 = emptyList<KClass<*>>()
            val bean29 = BeanDefinition(
                scopeQualifier29,
                PreviewLoaders::class,
                null,
                definition29,
                kind29,
                levels29
            )
            val factory29 = SingleInstanceFactory(bean29)
            indexPrimaryType(factory29)
            if (_createdAtStart) prepareForCreationAtStart(factory29)
            KoinDefinition(this, factory29)
            // Lookups of CameraEventNotifier get the single made by UserDataStoreFactory. Keys
            // compare classes exactly, so only this class, and not a related notifier class,
            // matches here.
            val definition30 = UserDataStoreFactory
            val scopeQualifier30 = scopeRegistry3.rootScopeQualifier
            val kind30 = Kind.Singleton
            val levels30 = emptyList<KClass<*>>()
            val bean30 = BeanDefinition(
                scopeQualifier30,
                CameraEventNotifier::class,
                null,
                definition30,
                kind30,
                levels30
            )
            val factory30 = SingleInstanceFactory(bean30)
            indexPrimaryType(factory30)
            if (_createdAtStart) prepareForCreationAtStart(factory30)
            KoinDefinition(this, factory30)
            // A MutableValue under the CloudInfo name has no link at lookup time to the
            // CloudInfoRepository entry further down. They are separate singles with separate
            // builders.
            val qualifier8 = named("CloudInfo")
            val definition31 = CloudInfoDefinition
            val scopeQualifier31 = scopeRegistry3.rootScopeQualifier
            val kind31 = Kind.Singleton
            val levels31 = emptyList<KClass<*>>()
            val bean31 = BeanDefinition(
                scopeQualifier31,
                MutableValue::class,
                qualifier8,
                definition31,
                kind31,
                levels31
            )
            val factory31 = SingleInstanceFactory(bean31)
            indexPrimaryType(factory31)
            if (_createdAtStart) prepareForCreationAtStart(factory31)
            KoinDefinition(this, factory31)
            // CloudMessagingHandler is created once, on its first lookup, and that same instance
            // is handed to everything that injects it afterwards.
            val definition38 = FcmServiceFactory
            val scopeQualifier38 = scopeRegistry3.rootScopeQualifier
            val kind38 = Kind.Singleton
            val levels38 = emptyList<KClass<*>>()
            val bean38 = BeanDefinition(
                scopeQualifier38,
                CloudMessagingHandler::class,
                null,
                definition38,
                kind38,
                levels38
            )
            val factory38 = SingleInstanceFactory(bean38)
            indexPrimaryType(factory38)
            if (_createdAtStart) prepareForCreationAtStart(factory38)
            KoinDefinition(this, factory38)
            // The ShowFeatureApprover name is also used by CoreModule, where FaceMenuShowApprover
            // resolves it to build its delegate. Renaming it here means changing that lookup too.
            val qualifier11 = named("ShowFeatureApprover")
            val definition39 = KeyedUserDataFactory
            val scopeQualifier39 = scopeRegistry3.rootScopeQualifier
            // Factory kind: each get runs KeyedUserDataFactory again. For example, three lookups
            // give three separate approver objects, and Koin holds none of them.
            val kind39 = Kind.Factory
            val levels39 = emptyList<KClass<*>>()
            val bean39 = BeanDefinition(
                scopeQualifier39,
                BiometricApprover::class,
                qualifier11,
                definition39,
                kind39,
                levels39
            )
            // Factory entries skip the prepareForCreationAtStart step. Koin keeps no instance of
            // them, so building one eagerly would leave nothing behind.
            val factory39 = FactoryInstanceFactory(bean39)
            indexPrimaryType(factory39)
            KoinDefinition(this, factory39)
            // CallStatusListener is a single, so the network layer and any other consumer share
            // the one listener that AccessTokenListenerFactory returns first.
            val definition40 = AccessTokenListenerFactory
            val scopeQualifier40 = scopeRegistry3.rootScopeQualifier
            val kind40 = Kind.Singleton
            val levels40 = emptyList<KClass<*>>()
            val bean40 = BeanDefinition(
                scopeQualifier40,
                CallStatusListener::class,
                null,
                definition40,
                kind40,
                levels40
            )
            val factory40 = SingleInstanceFactory(bean40)
            indexPrimaryType(factory40)
            if (_createdAtStart) prepareForCreationAtStart(factory40)
            KoinDefinition(this, factory40)
            // ValueProvider appears in this method only under the LogPathProvider name. An unnamed
            // get of ValueProvider does not reach this entry.
            val qualifier12 = named("LogPathProvider")
            val definition41 = FileStoreFactory
            val scopeQualifier41 = scopeRegistry3.rootScopeQualifier
            val kind41 = Kind.Singleton
            val levels41 = emptyList<KClass<*>>()
            val bean41 = BeanDefinition(
                scopeQualifier41,
                ValueProvider::class,
                qualifier12,
                definition41,
                kind41,
                levels41
            )
            val factory41 = SingleInstanceFactory(bean41)
            indexPrimaryType(factory41)
            if (_createdAtStart) prepareForCreationAtStart(factory41)
            KoinDefinition(this, factory41)
            // NetworkSdkFactory is a factory kind, so every request runs CloudInfoProviderFactory
            // again and no two callers share an instance.
            val definition42 = CloudInfoProviderFactory
            val scopeQualifier42 = scopeRegistry3.rootScopeQualifier
            val kind42 = Kind.Factory
            val levels42 = emptyList<KClass<*>>()
            val bean42 = BeanDefinition(
                scopeQualifier42,
                NetworkSdkFactory::class,
                null,
                definition42,
                kind42,
                levels42
            )
            val factory42 = FactoryInstanceFactory(bean42)
            indexPrimaryType(factory42)
            KoinDefinition(this, factory42)
            // Registers the definitions that ScopedBindingsRegistrar declares under a scope qualifier
            // named PreviewLiveData rather than under the root. They can be resolved only from a
            // scope created with that exact qualifier, and they end when that scope is closed. The
            // string must match the one used where the scope is created.
            scope(named("PreviewLiveData"), ScopedBindingsRegistrar)
            // The three view model factory entries below are factory kinds. Each get runs its
            // definition again with the parameters that call passes, so values given through
            // parametersOf reach only the instance built for that call.
            val definition43 = ArgsBoundCameraFactory
            val scopeQualifier43 = scopeRegistry3.rootScopeQualifier
            val kind43 = Kind.Factory
            val levels43 = emptyList<KClass<*>>()
            val bean43 = BeanDefinition(
                scopeQualifier43,
                MotionDetectorViewModelFactory::class,
                null,
                definition43,
                kind43,
                levels43
            )
            val factory43 = FactoryInstanceFactory(bean43)
            indexPrimaryType(factory43)
            KoinDefinition(this, factory43)
            // CameraViewModelFactory requests are answered by ArgsBoundSessionFactory on every
            // get, never from a cache.
            val definition44 = ArgsBoundSessionFactory
            val scopeQualifier44 = scopeRegistry3.rootScopeQualifier
            val kind44 = Kind.Factory
            val levels44 = emptyList<KClass<*>>()
            val bean44 = BeanDefinition(
                scopeQualifier44,
                CameraViewModelFactory::class,
                null,
                definition44,
                kind44,
                levels44
            )
            val factory44 = FactoryInstanceFactory(bean44)
            indexPrimaryType(factory44)
            KoinDefinition(this, factory44)
            // Requests for CameraPreviewViewModelFactory run ArgsBoundItemFactory anew each time,
            // like the two entries above.
            val definition45 = ArgsBoundItemFactory
            val scopeQualifier45 = scopeRegistry3.rootScopeQualifier
            val kind45 = Kind.Factory
            val levels45 = emptyList<KClass<*>>()
            val bean45 = BeanDefinition(
                scopeQualifier45,
                CameraPreviewViewModelFactory::class,
                null,
                definition45,
                kind45,
                levels45
            )
            val factory45 = FactoryInstanceFactory(bean45)
            indexPrimaryType(factory45)
            KoinDefinition(this, factory45)
            // This is the unnamed MutableValue entry. Any get of MutableValue that omits a name
            // lands here, whatever type argument the caller writes, so leaving out the name reads
            // this value and not one of the named holders.
            val definition46 = NullableStateFactory
            val scopeQualifier46 = scopeRegistry3.rootScopeQualifier
            val kind46 = Kind.Singleton
            val levels46 = emptyList<KClass<*>>()
            val bean46 = BeanDefinition(
                scopeQualifier46,
                MutableValue::class,
                null,
                definition46,
                kind46,
                levels46
            )
            val factory46 = SingleInstanceFactory(bean46)
            indexPrimaryType(factory46)
            if (_createdAtStart) prepareForCreationAtStart(factory46)
            KoinDefinition(this, factory46)
            // LoginScenarioHandler is built once by LoginScenarioHandlerFactory and shared from
            // then on.
            val definition47 = LoginScenarioHandlerFactory
            // A second read of the same companion object. Entries from here on use the same root
            // scope qualifier as those above.
            val scopeRegistry4 = ScopeRegistry
            val scopeQualifier47 = scopeRegistry4.rootScopeQualifier
            val kind47 = Kind.Singleton
            val levels47 = emptyList<KClass<*>>()
            val bean47 = BeanDefinition(
                scopeQualifier47,
                LoginScenarioHandler::class,
                null,
                definition47,
                kind47,
                levels47
            )
            val factory47 = SingleInstanceFactory(bean47)
            indexPrimaryType(factory47)
            if (_createdAtStart) prepareForCreationAtStart(factory47)
            KoinDefinition(this, factory47)
            // FinishReceiver is a factory kind, so each injection gets its own receiver from
            // ResourceHelperFactory and nothing is shared between holders.
            val definition48 = ResourceHelperFactory
            val scopeQualifier48 = scopeRegistry4.rootScopeQualifier
            val kind48 = Kind.Factory
            val levels48 = emptyList<KClass<*>>()
            val bean48 = BeanDefinition(
                scopeQualifier48,
                FinishReceiver::class,
                null,
                definition48,
                kind48,
                levels48
            )
            val factory48 = FactoryInstanceFactory(bean48)
            indexPrimaryType(factory48)
            KoinDefinition(this, factory48)
            // The StartScreenNeedsToCloseApprover name gets a fresh approver from
            // IntentApproverFactory on every lookup, unlike the singleton approver names in this
            // method.
            val qualifier13 = named("StartScreenNeedsToCloseApprover")
            val definition49 = IntentApproverFactory
            val scopeQualifier49 = scopeRegistry4.rootScopeQualifier
            val kind49 = Kind.Factory
            val levels49 = emptyList<KClass<*>>()
            val bean49 = BeanDefinition(
                scopeQualifier49,
                BiometricApprover::class,
                qualifier13,
                definition49,
                kind49,
                levels49
            )
            val factory49 = FactoryInstanceFactory(bean49)
            indexPrimaryType(factory49)
            KoinDefinition(this, factory49)
            // LoginConfig is served by NavigationStateFactory as a single, so all consumers read
            // one configuration object.
            val definition50 = NavigationStateFactory
            val scopeQualifier50 = scopeRegistry4.rootScopeQualifier
            val kind50 = Kind.Singleton
            val levels50 = emptyList<KClass<*>>()
            val bean50 = BeanDefinition(
                scopeQualifier50,
                LoginConfig::class,
                null,
                definition50,
                kind50,
                levels50
            )
            val factory50 = SingleInstanceFactory(bean50)
            indexPrimaryType(factory50)
            if (_createdAtStart) prepareForCreationAtStart(factory50)
            KoinDefinition(this, factory50)
            // Requests for AsyncFetcher get the single that UserSessionTrackerFactory builds.
            val definition51 = UserSessionTrackerFactory
            val scopeQualifier51 = scopeRegistry4.rootScopeQualifier
            val kind51 = Kind.Singleton
            val levels51 = emptyList<KClass<*>>()
            val bean51 = BeanDefinition(
                scopeQualifier51,
                AsyncFetcher::class,
                null,
                definition51,
                kind51,
                levels51
            )
            val factory51 = SingleInstanceFactory(bean51)
            indexPrimaryType(factory51)
            if (_createdAtStart) prepareForCreationAtStart(factory51)
            KoinDefinition(this, factory51)
            // ScopeProvider is a single from SystemTimeSourceFactory, so every consumer receives
            // the same provider object.
            val definition52 = SystemTimeSourceFactory
            val scopeQualifier52 = scopeRegistry4.rootScopeQualifier
            val kind52 = Kind.Singleton
            val levels52 = emptyList<KClass<*>>()
            val bean52 = BeanDefinition(
                scopeQualifier52,
                ScopeProvider::class,
                null,
                definition52,
                kind52,
                levels52
            )
            val factory52 = SingleInstanceFactory(bean52)
            indexPrimaryType(factory52)
            if (_createdAtStart) prepareForCreationAtStart(factory52)
            KoinDefinition(this, factory52)
            // TutorialScreensLoader is created by TrackingServiceFactory on first use and then
            // reused.
            val definition53 = TrackingServiceFactory
            val scopeQualifier53 = scopeRegistry4.rootScopeQualifier
            val kind53 = Kind.Singleton
            val levels53 = emptyList<KClass<*>>()
            val bean53 = BeanDefinition(
                scopeQualifier53,
                TutorialScreensLoader::class,
                null,
                definition53,
                kind53,
                levels53
            )
            val factory53 = SingleInstanceFactory(bean53)
            indexPrimaryType(factory53)
            if (_createdAtStart) prepareForCreationAtStart(factory53)
            KoinDefinition(this, factory53)
            // The NeedToRunTutorialApprover name is served by UserDataDefinition as a single. The
            // first lookup fixes the object that later lookups receive.
            val qualifier14 = named("NeedToRunTutorialApprover")
            val definition54 = UserDataDefinition
            val scopeQualifier54 = scopeRegistry4.rootScopeQualifier
            val kind54 = Kind.Singleton
            val levels54 = emptyList<KClass<*>>()
            val bean54 = BeanDefinition(
                scopeQualifier54,
                BiometricApprover::class,
                qualifier14,
                definition54,
                kind54,
                levels54
            )
            val factory54 = SingleInstanceFactory(bean54)
            indexPrimaryType(factory54)
            if (_createdAtStart) prepareForCreationAtStart(factory54)
            KoinDefinition(this, factory54)
            // AppStartInteractor is a single, so every consumer works with the one interactor
            // AppStartInteractorFactory returns.
            val definition60 = AppStartInteractorFactory
            val scopeQualifier60 = scopeRegistry4.rootScopeQualifier
            val kind60 = Kind.Singleton
            val levels60 = emptyList<KClass<*>>()
            val bean60 = BeanDefinition(
                scopeQualifier60,
                AppStartInteractor::class,
                null,
                definition60,
                kind60,
                levels60
            )
            val factory60 = SingleInstanceFactory(bean60)
            indexPrimaryType(factory60)
            if (_createdAtStart) prepareForCreationAtStart(factory60)
            KoinDefinition(this, factory60)
            // UserRepository is a single shared across the application and built by
            // AppUserRepositoryFactory.
            val definition61 = AppUserRepositoryFactory
            val scopeQualifier61 = scopeRegistry4.rootScopeQualifier
            val kind61 = Kind.Singleton
            val levels61 = emptyList<KClass<*>>()
            val bean61 = BeanDefinition(
                scopeQualifier61,
                UserRepository::class,
                null,
                definition61,
                kind61,
                levels61
            )
            val factory61 = SingleInstanceFactory(bean61)
            indexPrimaryType(factory61)
            if (_createdAtStart) prepareForCreationAtStart(factory61)
            KoinDefinition(this, factory61)
            // Requests for AuthController get the single that AuthInteractorFactory builds.
            val definition62 = AuthInteractorFactory
            val scopeQualifier62 = scopeRegistry4.rootScopeQualifier
            val kind62 = Kind.Singleton
            val levels62 = emptyList<KClass<*>>()
            val bean62 = BeanDefinition(
                scopeQualifier62,
                AuthController::class,
                null,
                definition62,
                kind62,
                levels62
            )
            val factory62 = SingleInstanceFactory(bean62)
            indexPrimaryType(factory62)
            if (_createdAtStart) prepareForCreationAtStart(factory62)
            KoinDefinition(this, factory62)
            // The name string matches the class name, but Koin treats it as an ordinary name. A
            // get of BiometricApprover without named("BiometricApprover") does not reach
            // DeviceBiometricApproverFactory.
            val qualifier16 = named("BiometricApprover")
            val definition63 = DeviceBiometricApproverFactory
            val scopeQualifier63 = scopeRegistry4.rootScopeQualifier
            val kind63 = Kind.Singleton
            val levels63 = emptyList<KClass<*>>()
            val bean63 = BeanDefinition(
                scopeQualifier63,
                BiometricApprover::class,
                qualifier16,
                definition63,
                kind63,
                levels63
            )
            val factory63 = SingleInstanceFactory(bean63)
            indexPrimaryType(factory63)
            if (_createdAtStart) prepareForCreationAtStart(factory63)
            KoinDefinition(this, factory63)
            // The BiometricLockEnabledApprover name is a separate single from the
            // BiometricApprover name above, with its own builder.
            val qualifier17 = named("BiometricLockEnabledApprover")
            val definition64 = BiometricApproverFactory
            val scopeQualifier64 = scopeRegistry4.rootScopeQualifier
            val kind64 = Kind.Singleton
            val levels64 = emptyList<KClass<*>>()
            val bean64 = BeanDefinition(
                scopeQualifier64,
                BiometricApprover::class,
                qualifier17,
                definition64,
                kind64,
                levels64
            )
            val factory64 = SingleInstanceFactory(bean64)
            indexPrimaryType(factory64)
            if (_createdAtStart) prepareForCreationAtStart(factory64)
            KoinDefinition(this, factory64)
            // BiometricCipherProvider is a single, so every consumer uses the one provider
            // BiometricCipherProviderFactory returned first.
            val definition65 = BiometricCipherProviderFactory
            val scopeQualifier65 = scopeRegistry4.rootScopeQualifier
            val kind65 = Kind.Singleton
            val levels65 = emptyList<KClass<*>>()
            val bean65 = BeanDefinition(
                scopeQualifier65,
                BiometricCipherProvider::class,
                null,
                definition65,
                kind65,
                levels65
            )
            val factory65 = SingleInstanceFactory(bean65)
            indexPrimaryType(factory65)
            if (_createdAtStart) prepareForCreationAtStart(factory65)
            KoinDefinition(this, factory65)
            // AppContextHolder comes from ContextBoundSingletonFactory and is built once.
            val definition66 = ContextBoundSingletonFactory
            val scopeQualifier66 = scopeRegistry4.rootScopeQualifier
            val kind66 = Kind.Singleton
            val levels66 = emptyList<KClass<*>>()
            val bean66 = BeanDefinition(
                scopeQualifier66,
                AppContextHolder::class,
                null,
                definition66,
                kind66,
                levels66
            )
            val factory66 = SingleInstanceFactory(bean66)
            indexPrimaryType(factory66)
            if (_createdAtStart) prepareForCreationAtStart(factory66)
            KoinDefinition(this, factory66)
            // One ExecutorService is shared by every consumer, so tasks submitted from different
            // places run on that same executor.
            val definition67 = SingleThreadExecutorFactory
            val scopeQualifier67 = scopeRegistry4.rootScopeQualifier
            val kind67 = Kind.Singleton
            val levels67 = emptyList<KClass<*>>()
            val bean67 = BeanDefinition(
                scopeQualifier67,
                ExecutorService::class,
                null,
                definition67,
                kind67,
                levels67
            )
            val factory67 = SingleInstanceFactory(bean67)
            indexPrimaryType(factory67)
            if (_createdAtStart) prepareForCreationAtStart(factory67)
            KoinDefinition(this, factory67)
            // Logger is a single, so every class that injects it logs through the same instance.
            val definition68 = LoggerSetupFactory
            val scopeQualifier68 = scopeRegistry4.rootScopeQualifier
            val kind68 = Kind.Singleton
            val levels68 = emptyList<KClass<*>>()
            val bean68 = BeanDefinition(
                scopeQualifier68,
                Logger::class,
                null,
                definition68,
                kind68,
                levels68
            )
            val factory68 = SingleInstanceFactory(bean68)
            indexPrimaryType(factory68)
            if (_createdAtStart) prepareForCreationAtStart(factory68)
            KoinDefinition(this, factory68)
            // Requests for LivePreviewProvider get the single that NetworkSdkWrapperFactory
            // builds.
            val definition69 = NetworkSdkWrapperFactory
            val scopeQualifier69 = scopeRegistry4.rootScopeQualifier
            val kind69 = Kind.Singleton
            val levels69 = emptyList<KClass<*>>()
            val bean69 = BeanDefinition(
                scopeQualifier69,
                LivePreviewProvider::class,
                null,
                definition69,
                kind69,
                levels69
            )
            val factory69 = SingleInstanceFactory(bean69)
            indexPrimaryType(factory69)
            if (_createdAtStart) prepareForCreationAtStart(factory69)
            KoinDefinition(this, factory69)
            // NotificationSettingsRepository is built once and shared by every consumer.
            val definition70 = NotificationSettingsRepositoryFactory
            val scopeQualifier70 = scopeRegistry4.rootScopeQualifier
            val kind70 = Kind.Singleton
            val levels70 = emptyList<KClass<*>>()
            val bean70 = BeanDefinition(
                scopeQualifier70,
                NotificationSettingsRepository::class,
                null,
                definition70,
                kind70,
                levels70
            )
            val factory70 = SingleInstanceFactory(bean70)
            indexPrimaryType(factory70)
            if (_createdAtStart) prepareForCreationAtStart(factory70)
            KoinDefinition(this, factory70)
            // This class key and the interface key added by the bind further down point to one
            // SingleInstanceFactory. get<NotificationSettingsStatusInteractor>() and
            // get<NotificationSettingsInteractor>() therefore return the same object, built on
            // whichever lookup comes first.
            val definition71 = NotificationSettingsStatusInteractorFactory
            val scopeQualifier71 = scopeRegistry4.rootScopeQualifier
            val kind71 = Kind.Singleton
            val levels71 = emptyList<KClass<*>>()
            val bean71 = BeanDefinition(
                scopeQualifier71,
                NotificationSettingsStatusInteractor::class,
                null,
                definition71,
                kind71,
                levels71
            )
            val factory71 = SingleInstanceFactory(bean71)
            indexPrimaryType(factory71)
            if (_createdAtStart) prepareForCreationAtStart(factory71)
            // Also given to the screens that inject the interface (the older cameras and groups lists).
            KoinDefinition(this, factory71).bind(NotificationSettingsInteractor::class)
            // CloudInfoRepository is a single from CloudInfoRepositoryFactory and has no link at
            // lookup time to the CloudInfo value holder.
            val definition72 = CloudInfoRepositoryFactory
            val scopeQualifier72 = scopeRegistry4.rootScopeQualifier
            val kind72 = Kind.Singleton
            val levels72 = emptyList<KClass<*>>()
            val bean72 = BeanDefinition(
                scopeQualifier72,
                CloudInfoRepository::class,
                null,
                definition72,
                kind72,
                levels72
            )
            val factory72 = SingleInstanceFactory(bean72)
            indexPrimaryType(factory72)
            if (_createdAtStart) prepareForCreationAtStart(factory72)
            KoinDefinition(this, factory72)
            // SignUpFormDataRepository is a single, so every screen that injects it shares one
            // instance for as long as the Koin application runs.
            val definition73 = SignUpFormDataRepositoryFactory
            val scopeQualifier73 = scopeRegistry4.rootScopeQualifier
            val kind73 = Kind.Singleton
            val levels73 = emptyList<KClass<*>>()
            val bean73 = BeanDefinition(
                scopeQualifier73,
                SignUpFormDataRepository::class,
                null,
                definition73,
                kind73,
                levels73
            )
            val factory73 = SingleInstanceFactory(bean73)
            indexPrimaryType(factory73)
            if (_createdAtStart) prepareForCreationAtStart(factory73)
            KoinDefinition(this, factory73)
            // ApprovalsStore is built once by ApprovalsStoreFactory and shared.
            val definition74 = ApprovalsStoreFactory
            val scopeQualifier74 = scopeRegistry4.rootScopeQualifier
            val kind74 = Kind.Singleton
            val levels74 = emptyList<KClass<*>>()
            val bean74 = BeanDefinition(
                scopeQualifier74,
                ApprovalsStore::class,
                null,
                definition74,
                kind74,
                levels74
            )
            val factory74 = SingleInstanceFactory(bean74)
            indexPrimaryType(factory74)
            if (_createdAtStart) prepareForCreationAtStart(factory74)
            KoinDefinition(this, factory74)
            // Requests for ProfileRepository get what ActivityEventTrackerFactory builds, cached
            // after the first lookup.
            val definition75 = ActivityEventTrackerFactory
            val scopeQualifier75 = scopeRegistry4.rootScopeQualifier
            val kind75 = Kind.Singleton
            val levels75 = emptyList<KClass<*>>()
            val bean75 = BeanDefinition(
                scopeQualifier75,
                ProfileRepository::class,
                null,
                definition75,
                kind75,
                levels75
            )
            val factory75 = SingleInstanceFactory(bean75)
            indexPrimaryType(factory75)
            if (_createdAtStart) prepareForCreationAtStart(factory75)
            KoinDefinition(this, factory75)
            // LogoutObserver is a single, so every consumer observes through the same instance.
            val definition76 = LogoutObserverFactory
            val scopeQualifier76 = scopeRegistry4.rootScopeQualifier
            val kind76 = Kind.Singleton
            val levels76 = emptyList<KClass<*>>()
            val bean76 = BeanDefinition(
                scopeQualifier76,
                LogoutObserver::class,
                null,
                definition76,
                kind76,
                levels76
            )
            val factory76 = SingleInstanceFactory(bean76)
            indexPrimaryType(factory76)
            if (_createdAtStart) prepareForCreationAtStart(factory76)
            KoinDefinition(this, factory76)
            // ZentarixNetworkSdk is a factory kind. NetworkSdkDefinition runs on each get, so two
            // callers never receive an object cached by Koin.
            val definition77 = NetworkSdkDefinition
            val scopeQualifier77 = scopeRegistry4.rootScopeQualifier
            val kind77 = Kind.Factory
            val levels77 = emptyList<KClass<*>>()
            val bean77 = BeanDefinition(
                scopeQualifier77,
                ZentarixNetworkSdk::class,
                null,
                definition77,
                kind77,
                levels77
            )
            // As with the other factory kinds, there is no eager creation step here, because there
            // is no stored instance to create.
            val factory77 = FactoryInstanceFactory(bean77)
            indexPrimaryType(factory77)
            KoinDefinition(this, factory77)
            // Requests for ExportedRecordsSource get the single built by
            // GalleTecInteractorFactory.
            val definition84 = GalleTecInteractorFactory
            val scopeQualifier84 = scopeRegistry4.rootScopeQualifier
            val kind84 = Kind.Singleton
            val levels84 = emptyList<KClass<*>>()
            val bean84 = BeanDefinition(
                scopeQualifier84,
                ExportedRecordsSource::class,
                null,
                definition84,
                kind84,
                levels84
            )
            val factory84 = SingleInstanceFactory(bean84)
            indexPrimaryType(factory84)
            if (_createdAtStart) prepareForCreationAtStart(factory84)
            KoinDefinition(this, factory84)
            // ArchiveExportUseCase is a single, so the same use case object is shared by every
            // caller.
            val definition85 = ArchiveExportUseCaseFactory
            val scopeQualifier85 = scopeRegistry4.rootScopeQualifier
            val kind85 = Kind.Singleton
            val levels85 = emptyList<KClass<*>>()
            val bean85 = BeanDefinition(
                scopeQualifier85,
                ArchiveExportUseCase::class,
                null,
                definition85,
                kind85,
                levels85
            )
            val factory85 = SingleInstanceFactory(bean85)
            indexPrimaryType(factory85)
            if (_createdAtStart) prepareForCreationAtStart(factory85)
            KoinDefinition(this, factory85)
            // DefaultStateHolder is built once by DefaultStateHolderFactory and reused.
            val definition86 = DefaultStateHolderFactory
            val scopeQualifier86 = scopeRegistry4.rootScopeQualifier
            val kind86 = Kind.Singleton
            val levels86 = emptyList<KClass<*>>()
            val bean86 = BeanDefinition(
                scopeQualifier86,
                DefaultStateHolder::class,
                null,
                definition86,
                kind86,
                levels86
            )
            val factory86 = SingleInstanceFactory(bean86)
            indexPrimaryType(factory86)
            if (_createdAtStart) prepareForCreationAtStart(factory86)
            KoinDefinition(this, factory86)
            // The DownloadManager single is created by DownloadManagerFactory on its first lookup
            // and then shared.
            val definition87 = DownloadManagerFactory
            val scopeQualifier87 = scopeRegistry4.rootScopeQualifier
            val kind87 = Kind.Singleton
            val levels87 = emptyList<KClass<*>>()
            val bean87 = BeanDefinition(
                scopeQualifier87,
                DownloadManager::class,
                null,
                definition87,
                kind87,
                levels87
            )
            val factory87 = SingleInstanceFactory(bean87)
            indexPrimaryType(factory87)
            if (_createdAtStart) prepareForCreationAtStart(factory87)
            KoinDefinition(this, factory87)
            // Locale is a factory kind, so no value is fixed at the first lookup and each get runs
            // LocaleFactory again. A caller that keeps the Locale it received still holds that
            // earlier object.
            val definition88 = LocaleFactory
            val scopeQualifier88 = scopeRegistry4.rootScopeQualifier
            val kind88 = Kind.Factory
            val levels88 = emptyList<KClass<*>>()
            val bean88 = BeanDefinition(
                scopeQualifier88,
                Locale::class,
                null,
                definition88,
                kind88,
                levels88
            )
            val factory88 = FactoryInstanceFactory(bean88)
            indexPrimaryType(factory88)
            KoinDefinition(this, factory88)
            // Requests for AutoUpdateController get the single that
            // CameraAutoUpdateInteractorFactory builds.
            val definition89 = CameraAutoUpdateInteractorFactory
            val scopeQualifier89 = scopeRegistry4.rootScopeQualifier
            val kind89 = Kind.Singleton
            val levels89 = emptyList<KClass<*>>()
            val bean89 = BeanDefinition(
                scopeQualifier89,
                AutoUpdateController::class,
                null,
                definition89,
                kind89,
                levels89
            )
            val factory89 = SingleInstanceFactory(bean89)
            indexPrimaryType(factory89)
            if (_createdAtStart) prepareForCreationAtStart(factory89)
            KoinDefinition(this, factory89)
            // LifecycleProvider is served by EmptyStateHolderFactory as a single.
            val definition90 = EmptyStateHolderFactory
            val scopeQualifier90 = scopeRegistry4.rootScopeQualifier
            val kind90 = Kind.Singleton
            val levels90 = emptyList<KClass<*>>()
            val bean90 = BeanDefinition(
                scopeQualifier90,
                LifecycleProvider::class,
                null,
                definition90,
                kind90,
                levels90
            )
            val factory90 = SingleInstanceFactory(bean90)
            indexPrimaryType(factory90)
            if (_createdAtStart) prepareForCreationAtStart(factory90)
            KoinDefinition(this, factory90)
            // Unlike the factory-kind ZentarixNetworkSdk entry above, Api5Service is built once
            // and reused. Anything it resolves while being built stays fixed from that moment on.
            val definition91 = Api5ServiceFactory
            val scopeQualifier91 = scopeRegistry4.rootScopeQualifier
            val kind91 = Kind.Singleton
            val levels91 = emptyList<KClass<*>>()
            val bean91 = BeanDefinition(
                scopeQualifier91,
                Api5Service::class,
                null,
                definition91,
                kind91,
                levels91
            )
            val factory91 = SingleInstanceFactory(bean91)
            indexPrimaryType(factory91)
            if (_createdAtStart) prepareForCreationAtStart(factory91)
            KoinDefinition(this, factory91)
            // NotificationStateSource is a single built by NotificationStateRepositoryFactory.
            val definition92 = NotificationStateRepositoryFactory
            val scopeQualifier92 = scopeRegistry4.rootScopeQualifier
            val kind92 = Kind.Singleton
            val levels92 = emptyList<KClass<*>>()
            val bean92 = BeanDefinition(
                scopeQualifier92,
                NotificationStateSource::class,
                null,
                definition92,
                kind92,
                levels92
            )
            val factory92 = SingleInstanceFactory(bean92)
            indexPrimaryType(factory92)
            if (_createdAtStart) prepareForCreationAtStart(factory92)
            KoinDefinition(this, factory92)
            // WorkManager is held as a single, so consumers share the instance WorkManagerFactory
            // returns first.
            val definition93 = WorkManagerFactory
            val scopeQualifier93 = scopeRegistry4.rootScopeQualifier
            val kind93 = Kind.Singleton
            val levels93 = emptyList<KClass<*>>()
            val bean93 = BeanDefinition(
                scopeQualifier93,
                WorkManager::class,
                null,
                definition93,
                kind93,
                levels93
            )
            val factory93 = SingleInstanceFactory(bean93)
            indexPrimaryType(factory93)
            if (_createdAtStart) prepareForCreationAtStart(factory93)
            KoinDefinition(this, factory93)
            val definition94 = VideoSettingsRepositoryFactory
            // Another read of the same companion object, so the two entries that follow also
            // register in the root scope.
            val scopeRegistry5 = ScopeRegistry
            val scopeQualifier94 = scopeRegistry5.rootScopeQualifier
            val kind94 = Kind.Singleton
            val levels94 = emptyList<KClass<*>>()
            val bean94 = BeanDefinition(
                scopeQualifier94,
                VideoConfigurationRepository::class,
                null,
                definition94,
                kind94,
                levels94
            )
            val factory94 = SingleInstanceFactory(bean94)
            indexPrimaryType(factory94)
            if (_createdAtStart) prepareForCreationAtStart(factory94)
            KoinDefinition(this, factory94)
            // Requests for NotificationChannelManager get the single built by
            // ScopeBoundProviderFactory.
            val definition95 = ScopeBoundProviderFactory
            val scopeQualifier95 = scopeRegistry5.rootScopeQualifier
            val kind95 = Kind.Singleton
            val levels95 = emptyList<KClass<*>>()
            val bean95 = BeanDefinition(
                scopeQualifier95,
                NotificationChannelManager::class,
                null,
                definition95,
                kind95,
                levels95
            )
            val factory95 = SingleInstanceFactory(bean95)
            indexPrimaryType(factory95)
            if (_createdAtStart) prepareForCreationAtStart(factory95)
            KoinDefinition(this, factory95)
        }
    }
}

/**
 * The core definitions under the name initKoin loads them by, with the few types the code injects
 * that have no definition object of their own.
 */
val CoreModule: Module = module {
    // Applies every registration above to this module first. The DSL definitions that follow go
    // into the same module, and only the last two carry names.
    KoinAppModuleDefinition(this)
    // EventBus's one constructor argument is found by its parameter type when the single is first
    // built, not when the module loads.
    single { EventBus(get()) }
    // androidContext() reads the Context passed to Koin at start. If startKoin was not given one,
    // the lookup throws when this single is first built.
    single { FirebaseAnalytics.getInstance(androidContext()) }
    single { AnalyticsTracker() }
    // Each get() resolves one constructor argument by its declared type when CameraSyncRepository
    // is first created. That instance is then kept like every other single.
    single { CameraSyncRepository(get(), get()) }
    single { ExportedArchiveSubPathProvider() }
    // DefaultApprover(false) is created directly here and not fetched from Koin, so only this
    // resolver holds it and no other entry can replace it.
    single { GroupsInfoStatusResolver(DefaultApprover(false)) }
    // The faces menu follows the feature display approver; analytics has no tracking id here.
    single<BiometricApprover>(named("FaceMenuShowApprover")) { DelegatingApprover(get(named("ShowFeatureApprover"))) }
    // This name is a separate MutableValue key from the other named holders. As a single, its one
    // holder is shared by every injection of this name.
    single(named("GOOGLE_ANALYTICS_TRACKING_ID")) { MutableValue("") }
}
