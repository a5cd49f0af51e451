/*
 * Gives a route one fixed string that serves as both its navigation route and its key, with no
 * arguments.
 */
package app.navigation

import androidx.navigation.NamedNavArgument

abstract class BaseRoute(private val route: String) : NavRoute, RouteKey {

    final override val routeKey: String
        get() = route

    final override fun getRoute(): String {
        return route
    }

    final override fun getArguments(): List<NamedNavArgument> {
        return listOf()
    }
}
