/*
 * Hosts the desktop-connection wizard step as a Compose screen inside a fragment and turns its two
 * actions into Android intents. onCreateView builds the ComposeView first, and onViewCreated then
 * sets the screen orientation. One action opens a downloads page in whatever app handles the URL;
 * the other goes back to MainActivity.
 */
package com.zentarix.client.ui.wizard.methods.desktop

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import com.zentarix.client.BuildConfig
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.utility.AppUtils
import app.weblinks.WebLinkBuilder

class DesktopConnectionFragment : Fragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.ScreenOrientation.forceLandscape(requireActivity())
        AppUtils.ScreenOrientation.forcePortrait(requireActivity())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ComposeView {
        return ComposeView(requireContext())
            .apply {
                // Disposes the composition when the fragment's view lifecycle is destroyed, not
                // the fragment's own, so a recreated view starts a fresh composition.
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                setContent {
                    ZentarixTheme {
                        // The URL is the build-time override when it is non-null; otherwise
                        // WebLinkBuilder derives it from the context.
                        DesktopConnectionScreen(
                            onCompanyWebSiteClick = {
                                val url = BuildConfig.OVERRIDE_DOWNLOADS_URL?.toString() ?: WebLinkBuilder.downloadsUrl(requireContext())
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                            },
                            onSwitchToCamerasClick = {
                                startActivity(
                                    Intent(activity, MainActivity::class.java)
                                        .apply {
                                            // Assigning flags replaces any earlier flags;
                                            // CLEAR_TOP finishes activities stacked above an
                                            // existing MainActivity instead of adding another.
                                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        },
                                )
                            },
                        )
                    }
                }
            }
    }
}
