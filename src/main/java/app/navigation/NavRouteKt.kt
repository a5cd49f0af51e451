package app.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

/**
 * An extension function that adds a composable destination for [route] to this graph, using the
 * route's path and arguments.
 */
fun NavGraphBuilder.addComposable(
    route: NavRoute,
    content: @Composable (NavBackStackEntry) -> Unit
) {
    // The destination is matched on route.getRoute(), with arguments declared by that same route.
    composable(
        route = route.getRoute(),
        arguments = route.getArguments(),
        content = { content(it) }
    )
}
