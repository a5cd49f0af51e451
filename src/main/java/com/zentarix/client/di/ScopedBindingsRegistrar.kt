package com.zentarix.client.di

import com.zentarix.client.utility.ServerListCache
import com.zentarix.client.utility.kt.CameraPreviewLiveData
import org.koin.dsl.ScopeDSL
import app.preview.PreviewLoaders

/**
 * Registers the scoped [CameraPreviewLiveData] definition, built from a
 * String parameter and two resolved dependencies.
 */
internal object ScopedBindingsRegistrar : Function1<ScopeDSL, Unit> {
    override fun invoke(scope: ScopeDSL) = registerScope(scope)

    private fun registerScope(scope: ScopeDSL) {
        // Koin keeps one instance per scope, so the id passed on first resolution fixes the
        // instance for later lookups in that scope.
        scope.scoped<CameraPreviewLiveData> { (id: String) ->
            CameraPreviewLiveData(id, get<PreviewLoaders>(), get<ServerListCache>())
        }
    }
}
