package app.navigation

/** A destination known by a key: the route string the NavHost starts at or pops up to. */
interface RouteKey {
    val routeKey: String
}
