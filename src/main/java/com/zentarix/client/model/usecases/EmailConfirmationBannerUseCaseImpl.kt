/*
 * Decides whether the email confirmation banner shows by combining the current user with a trigger
 * flow, and recomputes whenever either of them emits. Dismissing stores the current time for the
 * login and fires the trigger, so later checks pass only once the show delay has elapsed since
 * then. A debug flag in the cache swaps in a short delay and ignores the user's verification flag.
 * Sending a confirmation calls the API for the current login and returns that login.
 */
package com.zentarix.client.model.usecases

import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.sdk.network.data.v5.user.getShowEmailVerificationBanner
import app.archive.BannerController
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import app.api.UserRepository
import java.util.concurrent.TimeUnit

class EmailConfirmationBannerUseCaseImpl(
	private val userDataCache: UserDataCache,
	private val appUserRepository: UserRepository
) : BannerController {

	/**
	 * A replay of one with DROP_OLDEST, seeded here, gives combine a value at once, and later
	 * tryEmit calls never suspend or fail.
	 */
	private val messageShownTimeUpdateTrigger = MutableSharedFlow<Unit>(1, 0, BufferOverflow.DROP_OLDEST).apply {
		tryEmit(Unit)
	}

	override val needToDisplayBanner: Flow<Boolean> =
		combine(
			appUserRepository.api5UserFlow,
			messageShownTimeUpdateTrigger
		) { user, _ ->
			val timeNow = System.currentTimeMillis()
			val emailConfirmationMessageShownTime = userDataCache
				.getEmailConfirmationMessageShownTime(user.login)

			if (userDataCache.getDebugEmailBanner()) {
				// Example: dismissed at 1,000,000 ms, debug mode shows the banner from 1,015,000
				// ms, normal mode from 87,400,000 ms.
				timeNow >= emailConfirmationMessageShownTime + SHOW_DELAY_DEBUG
			} else {
				user.getShowEmailVerificationBanner() &&
						timeNow >= emailConfirmationMessageShownTime + SHOW_DELAY
			}
		}.distinctUntilChanged()

	override fun onBannerDismiss() {
		// With no current user, dismissing stores nothing and fires no trigger.
		val login = appUserRepository.api5User?.login ?: return
		userDataCache.setEmailConfirmationMessageShownTime(login, System.currentTimeMillis())
		messageShownTimeUpdateTrigger.tryEmit(Unit)
	}

	override suspend fun sendEmailConfirmationMessage(): BannerController.ConfirmationInfo {
		val login = appUserRepository.api5UserFlow.first().login
		createZentarixNetworkSdk(this)
			.api5Service!!
			.createAuthMethod(login)
			.executeAsync()
		// The login is read from the first user emission, so this suspends until a user is
		// available.
		return BannerController.ConfirmationInfo(login)
	}

	companion object {
		private val SHOW_DELAY_DEBUG = TimeUnit.SECONDS.toMillis(15)
		private val SHOW_DELAY = TimeUnit.DAYS.toMillis(1)
	}
}
