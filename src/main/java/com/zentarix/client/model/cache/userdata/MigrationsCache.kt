/*
 * Records in its own preferences file whether the user-ever-logged-in migration has been made.
 */
package com.zentarix.client.model.cache.userdata

import android.content.Context
import androidx.core.content.edit
import com.zentarix.client.model.cache.CacheBase

class MigrationsCache(context: Context) : CacheBase(context, "migrations") {

    fun setUserEverLoggedInMigrationMade(migrationMade: Boolean) {
        preferences.edit(commit = true) {
            putBoolean(USER_EVER_LOGGED_IN_MIGRATION, migrationMade)
        }
    }

    /**
     * Defaults to false, so when nothing is stored the migration reads as not yet made.
     */
    fun wasUserEverLoggedInMigrationMade(): Boolean {
        return preferences.getBoolean(USER_EVER_LOGGED_IN_MIGRATION, false)
    }

    companion object {
        private const val USER_EVER_LOGGED_IN_MIGRATION = "user_ever_logged_in_migration"
    }
}
