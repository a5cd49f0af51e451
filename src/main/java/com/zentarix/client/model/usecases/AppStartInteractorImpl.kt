package com.zentarix.client.model.usecases

import app.archive.AuthController
import com.zentarix.client.common.ScopeProvider
import com.zentarix.client.common.toScope
import com.zentarix.client.firebaseremoteconfig.RemoteConfigManager
import com.zentarix.client.utility.kt.toObservableLiveData
import com.zentarix.sdk.network.data.error.NetworkError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.ui.common.AsyncLiveData
import app.ui.common.MutableAsyncLiveData
import app.ui.common.hasError
import app.ui.common.hasValue
import app.ui.common.isInProgress
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.api.LoginDataRepository
import app.api.PartnerInfoRepository

class AppStartInteractorImpl(
	private val authInteractor: AuthController,
	private val partnerInfoRepository: PartnerInfoRepository,
	private val afterLoginDataRepository: LoginDataRepository,
	private val remoteConfigManager: RemoteConfigManager,
	dispatchersProvider: ScopeProvider,
) : AppStartInteractor, KoinComponent {
	/**
	 * Holds the pending evaluation started by updateLiveData, so that a newer notification can
	 * cancel it before it reads any state.
	 */
	private var lastJob: Job? = null

	private val _isAppReady = MutableAsyncLiveData<Boolean>()
	private val mainScope: CoroutineScope = dispatchersProvider.toScope()

	private val logger: Logger by inject()
	/**
	 * An error with no details, reported when remote config is the only failing source and so
	 * there is no repository error to pass on.
	 */
	private val unknownError = object : NetworkError() {}

	init {
		// Each observed change triggers updateLiveData. Partner info is watched on its value,
		// error and progress; auth, login data and remote config are watched only on progress, so
		// their value or error changes are read on the next evaluation that another observed
		// change sets off.
		mainScope.launch {
			partnerInfoRepository.partnerInfoLiveData.value.observeForever {
				updateLiveData()
			}
			partnerInfoRepository.partnerInfoLiveData.error.observeForever {
				updateLiveData()
			}
			partnerInfoRepository.partnerInfoLiveData.progress.observeForever {
				updateLiveData()
			}
			authInteractor.authStateLiveData.progress.observeForever {
				updateLiveData()
			}
			afterLoginDataRepository.afterLoginDataLiveData.progress.observeForever {
				updateLiveData()
			}
			remoteConfigManager.state.progress.observeForever {
				updateLiveData()
			}
		}
	}

	private val isAppReadyLiveData: AsyncLiveData<Boolean> = _isAppReady.toObservableLiveData()

	override fun isAppReady(): AsyncLiveData<Boolean> = isAppReadyLiveData

	private fun updateLiveData() {
		// Cancelling the previous job means that, within the delay window, only the last
		// notification's evaluation runs.
		lastJob?.cancel()
		lastJob = mainScope.launch {
			// debounce: notifications arriving close together are handled once
			delay(13L)

			val isPartnerInfoInProgress =
				partnerInfoRepository.partnerInfoLiveData.progress.value == true
			val isAuthInProgress = authInteractor.authStateLiveData.progress.value == true
			val isLoginDataInProgress =
				afterLoginDataRepository.afterLoginDataLiveData.progress.value == true
			val partnerInfoError = partnerInfoRepository.partnerInfoLiveData.error.value
			val loginDataError = afterLoginDataRepository.afterLoginDataLiveData.error.value
			val hasPartnerInfoValue = partnerInfoRepository.partnerInfoLiveData.hasValue()
			val isRemoteConfigInProgress = remoteConfigManager.state.isInProgress()
			val hasRemoteConfigError = remoteConfigManager.state.hasError()
			val hasRemoteConfigValue = remoteConfigManager.state.hasValue()

			logger.log(
				"partnerInfoRepository state: ${partnerInfoRepository.partnerInfoLiveData}" +
					"\nauthInteractor state: ${authInteractor.authStateLiveData}" +
					"\nafterLoginDataRepository state: ${afterLoginDataRepository.afterLoginDataLiveData}" +
					"\nremoteConfigManager state: ${remoteConfigManager.state}"
			)

			// The branches are checked in order. Any loading wins first, so the ready branch only
			// runs when nothing is loading. If none match, for example when partner info has no
			// value and there are no errors, the previous state stays as it is.
			when {
				isPartnerInfoInProgress
						|| isAuthInProgress
						|| isLoginDataInProgress
						|| isRemoteConfigInProgress
				-> {
					// The earlier value is kept while loading; only progress and error change.
					_isAppReady.mutableProgress.value = true
					_isAppReady.mutableError.value = null
				}

				// Readiness ignores login data errors. When partner info and remote config both
				// have values and nothing is loading, the result is true even if loginDataError is
				// set.
				hasPartnerInfoValue
						&& hasRemoteConfigValue
						&& !isAuthInProgress
						&& !isLoginDataInProgress
				-> {
					logger.log("app is ready to start")
					_isAppReady.mutableProgress.value = false
					_isAppReady.mutableError.value = null
					_isAppReady.mutableValue.value = true
				}

				partnerInfoError != null
						|| loginDataError != null
						|| hasRemoteConfigError
				-> {
					_isAppReady.mutableProgress.value = false
					// A partner info error takes priority over a login data error; unknownError is
					// used only when remote config alone has failed.
					_isAppReady.mutableError.value =
						partnerInfoError ?: loginDataError ?: unknownError
				}
			}
		}
	}

	/**
	 * Only failed or missing sources are requested again. Auth is refreshed when it has an error
	 * or its state is false. Remote config is refetched only on error, not when it has no value
	 * yet.
	 */
	override fun requestRetry() {
		if (!partnerInfoRepository.partnerInfoLiveData.hasValue()) {
			partnerInfoRepository.requestPartnerInfoUpdate()
		}
		if (!afterLoginDataRepository.afterLoginDataLiveData.hasValue()) {
			afterLoginDataRepository.requestLoginDataUpdate()
		}
		if (authInteractor.authStateLiveData.hasError()
			|| authInteractor.authStateLiveData.value.value == false
		) {
			authInteractor.requestAuthStateUpdate()
		}
		if (remoteConfigManager.state.hasError()) {
			remoteConfigManager.fetchAndActivate()
		}
	}
}
