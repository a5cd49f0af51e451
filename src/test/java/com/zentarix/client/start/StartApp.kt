package com.zentarix.client.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Starts the program as Android would: the Application from the manifest, then the launcher
 * Activity resolved from the manifest, then every Activity it starts, in turn. Each screen's
 * visible text is printed and a PNG of it is written to target/screens/.
 */
object StartApp {
    fun run(maxScreens: Int = 4, settle: Duration = Duration.ofSeconds(3)): List<Screen> {
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        var intent: Intent? = launcher.setClassName(app, app.packageManager.resolveActivity(launcher, 0)!!.activityInfo.name)
        val screens = mutableListOf<Screen>()
        while (intent != null && screens.size < maxScreens) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(settle)
            val screen = Screen(cls.simpleName, visibleText(activity.window.decorView), screenshot(activity, screens.size))
            println("screen ${screens.size}: ${screen.name}\n  text: ${screen.text}\n  png: ${screen.png}")
            screens += screen
            // Splash holds routing for a second of wall-clock time: wait for it in real time too.
            val deadline = System.currentTimeMillis() + 3_000
            do {
                intent = shadowOf(app).nextStartedActivity ?: shadowOf(activity).nextStartedActivity
                if (intent == null) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
            } while (intent == null && screens.size < maxScreens && System.currentTimeMillis() < deadline)
        }
        return screens
    }

    data class Screen(val name: String, val text: List<String>, val png: File)

    fun visibleText(view: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewRootForTest) semantics(v.semanticsOwner.unmergedRootSemanticsNode, out)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    private fun semantics(node: SemanticsNode, out: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { if (it.text.isNotBlank()) out += it.text }
        node.children.forEach { semantics(it, out) }
    }

    private fun screenshot(activity: Activity, index: Int): File {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        // Compose throws when asked to cache a vector laid out with no width or height; the PNG
        // then holds what was drawn before it.
        runCatching { decor.draw(Canvas(bitmap)) }.onFailure { println("  (drawing stopped: $it)") }
        val out = File("target/screens/$index-${activity.javaClass.simpleName}.png")
        out.parentFile!!.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return out
    }
}
