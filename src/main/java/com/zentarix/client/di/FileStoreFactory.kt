/*
 * Supplies a FileStore of java.io.File values backed by FileStoreImpl, which receives the Android
 * context registered with Koin and nothing else from the scope.
 */
package com.zentarix.client.di

import org.koin.core.scope.Scope
import java.io.File
import org.koin.android.ext.koin.androidContext
import store.FileStore
import store.FileStoreImpl
import org.koin.core.parameter.ParametersHolder

internal object FileStoreFactory : (Scope, ParametersHolder) -> FileStore<File> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): FileStore<File> {
        return FileStoreImpl(
            scope.androidContext()
        )
    }
}
