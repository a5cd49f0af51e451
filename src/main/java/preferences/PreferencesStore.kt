package preferences

import android.content.Context
import android.content.SharedPreferences
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/** The app's default shared preferences, for settings that have no cache class of their own. */
class PreferencesStore : KoinComponent {
    val preferences: SharedPreferences by lazy {
        get<Context>().getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
    }
}
