package app.navigation

import androidx.navigation.NamedNavArgument

/**
 * Interface implemented by screens which route can be used in navigation
 */
interface NavRoute {
    /**
     * Get route value to be used in navigation
     */
    fun getRoute(): String
    /**
     * Return list of required navigation arguments for the screen
     */
    fun getArguments(): List<NamedNavArgument>
}
