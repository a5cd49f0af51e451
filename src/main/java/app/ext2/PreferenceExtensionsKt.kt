/*
 * Returns the preference for a key and throws IllegalArgumentException if none is found; because
 * the cast is unchecked, a wrong type fails at the caller.
 */
package app.ext2

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

fun <T : Preference> PreferenceFragmentCompat.requirePreference(
    key: String,
): T {
    val preference = findPreference<Preference>(key)
    require(preference != null) { "No Preference could be found with key $key." }
    @Suppress("UNCHECKED_CAST")
    return preference as T
}
