/*
 * Keeps an atomic per-event count; each write returns the value before incrementing and, when
 * enabled, stores it in the bundle under the transitions name.
 */
package player.analytics

import android.os.Bundle
import java.util.concurrent.atomic.AtomicInteger

class EventCounter(val name: String, private val transitionsEnabled: Boolean) {
	val transitionsName = "${name}_transitions"
	private val counter = AtomicInteger(0)

	// Returns the count before incrementing it.
	fun writeCountTo(bundle: Bundle): Int {
		val count = counter.getAndIncrement()
		if (transitionsEnabled) {
			bundle.putDualInt(transitionsName, count)
		}
		return count
	}
}
