/*
 * Builds the object Koin hands out for ProfileRepository requests: an ActivityEventTracker wired
 * to the SDK returned by scope.createNetworkSdk() and to the scope's Logger.
 */
package com.zentarix.client.di

import events.ActivityEventTracker
import logging.Logger
import com.zentarix.client.di.createZentarixNetworkSdk as createNetworkSdk
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import playback.ProfileRepository

private object ActivityEventTrackerFactory: (Scope, ParametersHolder) -> ProfileRepository {
    override fun invoke(scope: Scope, params: ParametersHolder): ProfileRepository =
        ActivityEventTracker(
            sdk = scope.createNetworkSdk(),
            logger = scope.get<Logger>(),
        )
}
