/*
 * Builds VideoConfigurationRepository from the scope's CamerasProvider and WorkManager plus the
 * process-wide lifecycle coroutine scope. Both container bindings must exist for this to run.
 */
package com.zentarix.client.di

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.work.WorkManager
import com.zentarix.client.data.camerasettings.video.VideoConfigurationRepository
import com.zentarix.client.ui.cameras.CamerasProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object VideoSettingsRepositoryFactory :
    (Scope, ParametersHolder) -> VideoConfigurationRepository {

    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): VideoConfigurationRepository {
        // The lifecycleScope of ProcessLifecycleOwner is tied to the whole app process rather than
        // to any screen. Coroutines the repository launches there are therefore not cancelled when
        // an activity or fragment is destroyed.
        return VideoConfigurationRepository(
            scope.get<CamerasProvider>(),
            scope.get<WorkManager>(),
            ProcessLifecycleOwner.get().lifecycleScope
        )
    }
}
