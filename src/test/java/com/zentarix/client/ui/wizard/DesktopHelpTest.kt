package com.zentarix.client.ui.wizard

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.R
import com.zentarix.client.ui.wizard.methods.desktop.DesktopConnectionScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 39: the desktop help screen shows its three steps and leads back to the cameras. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DesktopHelpTest {

    private fun roots(view: View, out: MutableList<ViewRootForTest> = mutableListOf()): List<ViewRootForTest> {
        if (view is ViewRootForTest) out += view
        if (view is ViewGroup) for (i in 0 until view.childCount) roots(view.getChildAt(i), out)
        return out
    }

    private fun nodes(node: SemanticsNode, out: MutableList<SemanticsNode> = mutableListOf()): List<SemanticsNode> {
        out += node
        node.children.forEach { nodes(it, out) }
        return out
    }

    @Test
    fun showsStepsAndGoesToCameras() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var switched = 0
        activity.setContent {
            ZentarixTheme { DesktopConnectionScreen(onCompanyWebSiteClick = {}, onSwitchToCamerasClick = { switched++ }) }
        }
        shadowOf(Looper.getMainLooper()).idle()

        val all = roots(activity.window.decorView).flatMap { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }
        fun text(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }.orEmpty()
        val texts = all.map(::text)
        listOf(R.string.desktop_connection_website_title, R.string.desktop_connection_setup_title, R.string.desktop_connection_connect_title)
            .forEach { id -> assertTrue(texts.contains(activity.getString(id))) }

        val goToCameras = activity.getString(R.string.desktop_connection_switch_to_cameras)
        val button = all.first { node -> node.config.getOrNull(SemanticsActions.OnClick) != null && nodes(node).any { text(it) == goToCameras } }
        button.config[SemanticsActions.OnClick].action!!.invoke()

        assertEquals(1, switched)
    }
}
