/*
 * Forwards addSuppressed to Throwable through a reflected method that is looked up once, and wraps
 * a new java.util.Random as a Kotlin Random; both methods are open so subclasses can override
 * them.
 */
package app.util.throwable

import java.lang.reflect.Method
import kotlin.random.Random
import kotlin.random.asKotlinRandom

/**
 * Reaches Throwable's suppression methods through reflection, so they are only used where they exist.
 */
open class ThrowableHelper {
    private object SuppressionMethods {
        val addSuppressedMethod: Method? = Throwable::class.java.methods.find { it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java }
        val getSuppressedMethod: Method? = Throwable::class.java.methods.find { it.name == "getSuppressed" }
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Does nothing when no such method was found.
        SuppressionMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createRandom(): Random = java.util.Random().asKotlinRandom()
}
