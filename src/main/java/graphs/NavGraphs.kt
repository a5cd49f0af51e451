package graphs

import androidx.navigation.NavGraph

/**
 * The main screen's start graph (mainGraph/startGraph), the graph entry destinations are placed
 * into. MainActivity registers it each time its navigation host is created; it is null before the
 * main screen first opens.
 */
object NavGraphs {
    @Volatile
    var startGraph: NavGraph? = null
        internal set
}

/** Registers [graph] as the main screen's start graph, replacing the one of an earlier activity. */
fun registerNavGraph(graph: NavGraph) {
    NavGraphs.startGraph = graph
}
