/*
 * Suspends until the lifecycle reaches at least CREATED.
 */
package app.ext2

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.withCreated

suspend fun LifecycleOwner.awaitCreated() =
    lifecycle.withCreated {}
