package com.zentarix.client.di

import ae.Scope
import java.io.File
import app.di.android.androidContext
import store.FileStore
import store.FileStoreImpl
import xd.ParametersHolder

/**
 * The store is typed to java.io.File, and its only input is the Android context.
 */
internal object FileStoreFactory : (Scope, ParametersHolder) -> FileStore<File> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): FileStore<File> {
        return FileStoreImpl(
            scope.androidContext()
        )
    }
}
