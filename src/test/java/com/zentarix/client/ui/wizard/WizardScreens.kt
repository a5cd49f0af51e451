package com.zentarix.client.ui.wizard

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zentarix.client.AppCloud
import com.zentarix.client.R
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.cameras.CameraSession
import com.zentarix.client.ui.cameras.RootCamerasFragment
import com.zentarix.client.ui.menu.AppMenuFragment
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import wizard.WizardViewModel

/**
 * The screens of an activity whose navigation shows Compose fragments: the fragment shown now, its
 * view models, and the texts and taps of its Compose content.
 */
open class ComposeScreens(val activity: FragmentActivity) {
    val host get() = activity.supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().single()
    val nav: NavController get() = host.navController

    /** The screen shown now, once it is [F]. */
    inline fun <reified F : Fragment> screen(): F = AppCloud.awaitTrue(20_000) { host.childFragmentManager.primaryNavigationFragment as? F }

    /** The view model a screen made for itself. */
    inline fun <reified V : ViewModel> Fragment.model(): V = ViewModelProvider(this)[V::class.java]

    /** Every Compose semantics node on the screen now. */
    @OptIn(ExperimentalComposeUiApi::class)
    fun nodes(): List<SemanticsNode> {
        fun roots(v: View): List<ViewRootForTest> = (if (v is ViewRootForTest) listOf(v) else emptyList()) +
            (if (v is ViewGroup) (0 until v.childCount).flatMap { roots(v.getChildAt(it)) } else emptyList())
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::all)
        return roots(activity.window.decorView).onEach { it.measureAndLayoutForTest() }.flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    /** The texts the screen shows now, with their styles. */
    fun shown(): List<AnnotatedString> = nodes().flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }

    /** The texts the screen shows now. */
    fun texts(): List<String> = shown().map { it.text }.filter { it.isNotEmpty() }

    /** Types [text] into the screen's text field (the [index]-th one where it has several). */
    fun type(text: String, index: Int = 0) {
        AppCloud.awaitTrue(20_000) { nodes().mapNotNull { it.config.getOrNull(SemanticsActions.SetText)?.action }.getOrNull(index) }(AnnotatedString(text))
        AppCloud.awaitTrue { Unit }
    }

    /** Waits for [label] on the screen and taps what holds it. */
    fun click(label: String) {
        AppCloud.awaitTrue(20_000) {
            var node = nodes().firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text } == label }
            while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
            node?.config?.get(SemanticsActions.OnClick)?.action
        }.invoke()
        AppCloud.awaitTrue { Unit }
    }
}

/**
 * The add-camera wizard as the app opens it: the demo user signed in, MainActivity, and the cameras
 * tab's add-camera menu item (or, [fromMenu], the menu tab's Add camera row).
 */
class WizardScreens private constructor(val cloud: CameraSession, val controller: ActivityController<MainActivity>, fromMenu: Boolean) : ComposeScreens(controller.get()) {
    constructor(fromMenu: Boolean = false) : this(CameraSession(), Robolectric.buildActivity(MainActivity::class.java).setup(), fromMenu)

    val main: MainActivity = controller.get()

    init {
        if (fromMenu) {
            main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menuGraph
            screen<AppMenuFragment>().findPreference<Preference>("connect_camera")!!.performClick()
        } else openFromCamerasTab()
    }

    private fun openFromCamerasTab() {
        val cameras = screen<RootCamerasFragment>().toolbar.menu
        // the item shows once the user (allowed to add cameras) and the cameras are loaded
        AppCloud.awaitTrue(20_000) { cameras.findItem(R.id.action_add_camera)?.takeIf { it.isVisible } }
        cameras.performIdentifierAction(R.id.action_add_camera, 0)
    }

    /** The add-camera session the wizard's screens share (scoped to its graph). */
    fun session(): WizardViewModel = ViewModelProvider(nav.getBackStackEntry(R.id.adding_camera_flow))[WizardViewModel::class.java]
}
