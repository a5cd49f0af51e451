/*
 * Resolves the Application or Context from a Koin scope and turns any exception from the lookup
 * into MissingAndroidContextException pointing to androidContext(); the original exception is not
 * passed on.
 */
package app.di.android

import android.app.Application
import android.content.Context
import org.koin.android.error.MissingAndroidContextException
import org.koin.core.scope.Scope

fun Scope.resolveApplication(): Application {
    return try {
        get<Application>()
    } catch (e: Exception) {
        throw MissingAndroidContextException("Can't resolve Application instance. Please use androidContext() function in your KoinApplication configuration.")
    }
}
fun Scope.resolveContext(): Context {
    return try {
        get<Context>()
    } catch (e: Exception) {
        throw MissingAndroidContextException("Can't resolve Context instance. Please use androidContext() function in your KoinApplication configuration.")
    }
}
