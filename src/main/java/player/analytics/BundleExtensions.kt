package player.analytics

import android.os.Bundle

// Stores the value both as a string ("_s") and as an int ("_i").
fun Bundle.putDualInt(name: String, value: Int) {
	// For example, 42 under "time" gives "time_s" = "42" and "time_i" = 42.
	putString("${name}_s", value.toString())
	putInt("${name}_i", value)
}
