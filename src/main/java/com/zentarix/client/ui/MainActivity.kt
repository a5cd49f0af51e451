/*
 * Hosts the navigation host and the bottom navigation bar, turns bar taps into NavController
 * navigation, and keeps the bar's visibility, checked item and badge in step with flows. onCreate
 * lays the content out edge to edge and pushes every window-insets update into insetsFlow. It also
 * pads the root, registers the start graph, wires the bar and asks for notification permission.
 * configureBottomNavigation combines insetsFlow with the back stack's destination flow, so the bar
 * shows only while the keyboard is hidden and the destination is not in the hidden set. All
 * collectors run through flowWithLifecycle, so they stop and restart with the activity's
 * lifecycle.
 */
package com.zentarix.client.ui

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.annotation.IdRes
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.fragment.NavHostFragment
import com.zentarix.client.ViewIds
import app.ui.binding.BottomNavBinding
import app.ext.findNavController
import app.ext.hasPermission
import graphs.registerNavGraph
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import app.ext2.navigateWithOptions
import notifications2.CameraEventNotifier
import org.koin.android.ext.android.inject
import app.navigation.Callback

class MainActivity : PasscodeLockActivity() {

    private val cameraEventNotifier: CameraEventNotifier by inject()
    /**
     * replay = 1 with DROP_OLDEST keeps only the latest insets. tryEmit therefore never fails, and
     * the later combine receives insets that arrived before it subscribed.
     */
    private val insetsFlow = MutableSharedFlow<WindowInsetsCompat>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /**
     * Returns true only while the nav host's current destination is entryDestination. A null
     * current destination gives false.
     */
    override fun isLoggedIn(): Boolean =
        findNavController(ViewIds.navHostFragment).currentDestination?.id == ViewIds.entryDestination

    private lateinit var binding: BottomNavBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Turns off system fitting, so the app draws behind the system bars and the padding set in
        // the listener below takes its place.
        WindowCompat.setDecorFitsSystemWindows(window, /* decorFitsSystemWindows = */ false)

        binding = BottomNavBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Raw insets are emitted before padding, so the visibility logic can still read IME
        // visibility. Padding uses system bars and IME together, which keeps content above the
        // keyboard.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, windowInsets ->
            insetsFlow.tryEmit(windowInsets)
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
            v.updatePadding(
                    left = insets.left,
                    top = insets.top,
                    right = insets.right,
                    bottom = insets.bottom
            )

            // Returning CONSUMED stops the root's children from applying the same insets a second
            // time.
            WindowInsetsCompat.CONSUMED
        }
        ViewCompat.setWindowInsetsAnimationCallback(binding.root, ConsumingInsetsListener())

        val navHostFragment =
                supportFragmentManager.findFragmentById(ViewIds.navHostFragment) as NavHostFragment
        val navController = navHostFragment.navController
        registerNavGraph(navController.getStartGraph())

        val fragmentManager = navHostFragment.childFragmentManager

        configureBottomNavigation(navController, fragmentManager)
        requestNotificationPermission()
    }

    /**
     * Both casts throw if the node is missing or is not a NavGraph, so mainGraph must contain
     * startGraph as a nested graph.
     */
    private fun NavController.getStartGraph(): NavGraph {
        val nested = graph.findNode(ViewIds.mainGraph) as NavGraph
        return nested.findNode(ViewIds.startGraph) as NavGraph
    }

    @SuppressLint("InlinedApi")
    private fun requestNotificationPermission() {
        // Returns without asking when the permission is already granted or a rationale should be
        // shown. Otherwise it requests it with request code 0.
        if (hasPermission(Manifest.permission.POST_NOTIFICATIONS) ||
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)
        ) {
            return
        }
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
    }

    companion object {
        // Destinations on which the bottom navigation is hidden.
        private val bottomNavDestinations: Set<Int> = setOf(
                ViewIds.fullScreenDestination,
                ViewIds.modalDestination,
                ViewIds.entryDestination
        )
    }

    // Whether this destination or one of its parents has the given id.
    private fun NavDestination.isDestinationSelected(@IdRes destId: Int): Boolean {
        // hierarchy yields this destination and then each parent graph. A fragment inside a nested
        // graph therefore matches that graph's id as well as its own.
        return hierarchy
                .any { it.id == destId }
    }

    private fun configureBottomNavigation(navController: NavController, fragmentManager: FragmentManager) {
        val binding = binding.bottomNavigation

        binding.setOnItemSelectedListener { menuItem ->
            navigateOnItemSelected(navController, menuItem)
        }

        binding.setOnItemReselectedListener { menuItem ->
            navigateOnItemReselected(navController, fragmentManager, menuItem)
        }

        //  Bottom navigation should be hidden when keyboard is visible.
        val destinations = navController.currentBackStackEntryFlow.map { it.destination }
        insetsFlow.combine(destinations) { insets, destination ->
            !insets.isVisible(WindowInsetsCompat.Type.ime()) && destination.id !in bottomNavDestinations
        }.distinctUntilChanged()
                .flowWithLifecycle(lifecycle)
                .onEach {
                    // Flushes pending fragment transactions, so the new destination's fragment is
                    // committed before the bar appears or disappears.
                    fragmentManager.executePendingTransactions()
                    binding.visibility = if (it) View.VISIBLE else View.GONE
                }.launchIn(scope = lifecycleScope)

        // Set selected / checked state to corresponds to the current destination.
        destinations.flowWithLifecycle(lifecycle)
                .onEach { destination ->
                    with(binding.menu) {
                        // Checks each item whose id is the destination or one of its parent
                        // graphs. Items that match none keep their state.
                        for (index in 0 until size()) {
                            val item = getItem(index)
                            if (destination.isDestinationSelected(item.itemId)) {
                                item.isChecked = true
                            }
                        }
                    }
                }.launchIn(scope = lifecycleScope)

        cameraEventNotifier.countFlow.flowWithLifecycle(lifecycle)
                .onEach { count ->
                    binding.getOrCreateBadge(ViewIds.badgeItem).apply {
                        // Counts of zero or below hide the badge, but the number is set either
                        // way.
                        isVisible = count > 0
                        number = count
                    }
                }.launchIn(scope = lifecycleScope)
    }

    private fun navigateOnItemSelected(navController: NavController, item: MenuItem): Boolean {
        val destination = navController.currentDestination
        // When the current destination lies inside startGraph, the whole startGraph is popped
        // (inclusive) before switching tabs.
        if (destination != null && destination.isDestinationSelected(ViewIds.startGraph)) {
            navController.popBackStack(
                    destinationId = ViewIds.startGraph,
                    inclusive = true
            )
        }

        // launchSingleTop avoids a second copy of a destination already on top. popUpTo the root's
        // start destination with saveState, together with restoreState, saves the stack of the tab
        // being left and restores the target tab's stack.
        navController.navigateWithOptions(
                destinationId = item.itemId
        ) {
            launchSingleTop = true
            restoreState = true

            popUpTo(navController.graph.findStartDestination().id) {
                saveState = true
            }
        }
        // Returning true lets the bar show the tapped item as selected.
        return true
    }

    private fun navigateOnItemReselected(
            navController: NavController,
            fragmentManager: FragmentManager,
            item: MenuItem
    ) {
        // Follow the start destinations of nested graphs down to the innermost one.
        val destination =
                generateSequence(item.itemId) {
                    (navController.findDestination(it) as? NavGraph)?.startDestinationId
                }.last()

        // generateSequence stops once a node is missing or is not a NavGraph. If item A is a graph
        // starting at graph B, which starts at fragment F, the sequence is A, B, F, and F is used.
        // popBackStack returns false when nothing was popped, for example when F is not on the
        // back stack.
        val popUpted = navController.popBackStack(
                destinationId = destination,
                inclusive = false,
        )

        if (!popUpted) {
            val current = fragmentManager.primaryNavigationFragment

            // When there is nothing to pop back to, the nav host's primary fragment gets onTrigger
            // if it implements Callback.
            if (current is Callback) {
                current.onTrigger()
            }
        }
    }

    /**
     * DISPATCH_MODE_STOP keeps inset animations from reaching the root's children, and onProgress
     * consumes the insets on every frame.
     */
    private class ConsumingInsetsListener : WindowInsetsAnimationCompat.Callback(WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP) {
        override fun onProgress(
                insets: WindowInsetsCompat,
                runningAnimations: List<WindowInsetsAnimationCompat>
        ): WindowInsetsCompat = WindowInsetsCompat.CONSUMED
    }
}
