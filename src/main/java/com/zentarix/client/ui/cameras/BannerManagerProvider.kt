/*
 * Resolves a BannerManager from the Koin container reachable through the given component, using
 * the stored qualifier and parameters on each invocation, so it can serve as a lazy initializer.
 */
package com.zentarix.client.ui.cameras

import android.content.ComponentCallbacks
import com.zentarix.feature.banner.data.BannerManager
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class BannerManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> BannerManager {

    override fun invoke(): BannerManager =
        callbacks.getKoin().get(BannerManager::class, qualifier, parameters)
}
