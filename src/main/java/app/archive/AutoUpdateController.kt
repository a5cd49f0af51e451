/*
 * Switches auto-update on or off per id; enabling defaults to a 10,000 ms timeout.
 */
package app.archive

import java.util.concurrent.TimeUnit

interface AutoUpdateController {
    fun setAutoUpdateEnabled(id: String, timeoutMs: Long = TimeUnit.SECONDS.toMillis(10L))

    fun setAutoUpdateDisabled(id: String)
}
