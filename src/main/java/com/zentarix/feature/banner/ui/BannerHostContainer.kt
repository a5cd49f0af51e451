/*
 * Hosts the banner Compose UI inside a classic Android View. Nothing is drawn until
 * setBannerManager supplies both a manager and a mode. These are held in Compose state, so setting
 * them recomposes Content. Content wraps BannerHost in the app theme and renders each banner with
 * a style from BannerDefaults.
 */
package com.zentarix.feature.banner.ui

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zentarix.client.common.ui.theme.ClientAppTheme as ZentarixTheme
import com.zentarix.feature.banner.data.BannerManager

class BannerHostContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractComposeView(context, attrs, defStyleAttr) {

    /**
     * Compose state lets Content recompose when setBannerManager runs after the view is attached.
     */
    private var _bannerManager by mutableStateOf<BannerManager?>(null)
    private var _mode by mutableStateOf<BannerManager.Mode?>(null)

    /**
     * These are plain properties, not Compose state, so a change is read only on the next
     * recomposition.
     */
    var bannerShape: BannerShape = BannerShape.DEFAULT
    var bannerThemeMode: BannerThemeMode = BannerThemeMode.FORCE_DARK

    fun setBannerManager(
        bannerManager: BannerManager,
        mode: BannerManager.Mode
    ) {
        _bannerManager = bannerManager
        _mode = mode
    }

    @Composable
    override fun Content() {
        // Returning early leaves the view empty until both values are set.
        val bannerManager = _bannerManager ?: return
        val mode = _mode ?: return

        val bannerShape = bannerShape
        // The when must cover every BannerShape, so a new shape needs a branch here. Rounded
        // banners get 16dp padding on all sides.
        val bannerPadding: Dp = when (bannerShape) {
            BannerShape.DEFAULT -> 0.dp
            BannerShape.ROUNDED_CORNERS -> 16.dp
        }

        ZentarixTheme {
            BannerHost(
                hostState = rememberUpdatedBannerHostState(bannerManager, mode)
            ) { bannerData ->
                val bannerStyle =
                    BannerDefaults.bannerStyle(
                        bannerShape = this.bannerShape,
                        bannerThemeMode = bannerThemeMode
                    )
                Banner(
                    bannerData = bannerData,
                    modifier = Modifier.padding(bannerPadding),
                    bannerStyle = bannerStyle
                )
            }
        }
    }
}
