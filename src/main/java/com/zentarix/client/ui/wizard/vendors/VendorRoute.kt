/*
 * Defines the vendor screens of the wizard as route keys and turns navigation back stack entries
 * back into them. Each parameterised route pairs an instance routeKey, which fills in concrete
 * values, with a companion NavRoute that gives the pattern and argument declarations for
 * registering the destination. resolve compares an entry's destination pattern with each
 * companion's getRoute and, for parameterised routes, rebuilds the instance from the entry's
 * argument bundle. The three plain screens are objects built on BaseRoute with fixed paths.
 */
package com.zentarix.client.ui.wizard.vendors

import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import app.navigation.BaseRoute
import app.navigation.NavRoute
import app.navigation.RouteKey

sealed interface VendorRoute : RouteKey {
    companion object {

        // Maps the route pattern of a back stack entry's destination to the matching vendor route.
        fun resolve(entry: NavBackStackEntry): VendorRoute {
            // This is the pattern the destination was registered with, not the filled-in path, so
            // it is compared with the getRoute patterns; a route matching none of them throws
            // IllegalArgumentException.
            val route: String? = entry.destination.route
            return when {
                route == LoadingVendorsRoute.getRoute() -> LoadingVendorsRoute
                route == Search.getRoute() -> {
                    Search.parse(entry)
                }
                route == EmbeddedVendorsRoute.getRoute() -> EmbeddedVendorsRoute
                route == AllVendorsRoute.getRoute() -> AllVendorsRoute
                route == DeviceModels.getRoute() -> DeviceModels.parse(entry)
                else -> throw IllegalArgumentException("Unknown route $route")
            }
        }
    }

    data class DeviceModels(
        val vendorId: String,
        val isEmbeddedOnly: Boolean = false,
    ) : VendorRoute {
        /**
         * For example, DeviceModels("42", true) gives "vendors/42?embedded=true", which fills the
         * pattern below.
         */
        override val routeKey: String get() = "vendors/$vendorId?embedded=$isEmbeddedOnly"

        companion object : NavRoute {
            private const val ROUTE_PATTERN = "vendors/{vendorId}?embedded={embedded}"

            override fun getRoute(): String = ROUTE_PATTERN

            override fun getArguments(): List<NamedNavArgument> = listOf(
                navArgument("vendorId") { type = NavType.StringType },
                navArgument("embedded") {
                    type = NavType.BoolType
                    // With this default, a path without the embedded query still matches, and
                    // parse then reads false.
                    defaultValue = false
                },
            )

            fun parse(entry: NavBackStackEntry): DeviceModels {
                // Unlike Search.parse, a missing bundle or a missing vendorId fails here with
                // IllegalArgumentException, because vendorId is a required path segment.
                val bundle = requireNotNull(entry.arguments) {
                    "No arguments in entry with destination ${entry.destination}"
                }
                val vendorId = requireNotNull(bundle.getString("vendorId")) {
                    "Missing required vendorId argument"
                }
                return DeviceModels(
                    vendorId = vendorId,
                    isEmbeddedOnly = bundle.getBoolean("embedded", false),
                )
            }
        }
    }

    data class Search(val vendorId: String? = null) : VendorRoute {
        /**
         * The query is appended only when vendorId is set: Search() gives "vendors/search" and
         * Search("7") gives "vendors/search?vendorId=7".
         */
        override val routeKey: String get() = buildString {
                append("vendors/search")
                vendorId?.let { append("?vendorId=$it") }
            }

        companion object : NavRoute {
            private const val ROUTE_PATTERN = "vendors/search?vendorId={vendorId}"

            override fun getRoute(): String = ROUTE_PATTERN

            override fun getArguments(): List<NamedNavArgument> = listOf(
                navArgument("vendorId") {
                    type = NavType.StringType
                    // Nullable, so a path with the query left out still matches this destination.
                    nullable = true
                },
            )

            fun parse(entry: NavBackStackEntry): Search {
                // A missing bundle or key yields a Search with a null vendorId rather than an
                // error.
                val bundle = entry.arguments
                val vendorId = bundle?.getString("vendorId")
                return Search(vendorId = vendorId)
            }
        }
    }

    object LoadingVendorsRoute : BaseRoute("vendors/loading"), VendorRoute

    object EmbeddedVendorsRoute : BaseRoute("vendors/embedded"), VendorRoute

    object AllVendorsRoute : BaseRoute("vendors/all"), VendorRoute
}
