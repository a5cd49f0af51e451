/*
 * Looks up the system DownloadManager service through the Android context held by Koin instead of
 * constructing one.
 */
package com.zentarix.client.di

import org.koin.core.scope.Scope
import android.app.DownloadManager
import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder

internal object DownloadManagerFactory : (Scope, ParametersHolder) -> DownloadManager {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DownloadManager {
        // The cast raises an exception rather than yielding null if the service lookup returns
        // nothing usable.
        return scope.androidContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    }
}
