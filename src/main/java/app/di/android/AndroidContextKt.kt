/*
 * Registers the given Android Context as a Koin singleton and returns the same KoinApplication so
 * setup calls can be chained.
 */
package app.di.android

import android.app.Application
import android.content.Context
import org.koin.core.KoinApplication
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.logger.Level
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * Init Koin Context
 * @param androidContext - Android Context instance
 */
@OptIn(KoinInternalApi::class)
fun KoinApplication.declareAndroidContext(androidContext: Context): KoinApplication {
    if (koin.logger.isAt(Level.INFO)) koin.logger.info("[init] declare Android Context")

    // An Application is bound as one singleton under both Context and Application, so either type
    // resolves; any other Context is registered only under the inferred type Context.
    if (androidContext is Application) {
        koin.loadModules(
            listOf(
                module {
                    single<Application> { androidContext } binds arrayOf(Context::class, Application::class)
                }
            )
        )
    } else {
        koin.loadModules(
            listOf(
                module {
                    single { androidContext }
                }
            )
        )
    }
    return this
}
