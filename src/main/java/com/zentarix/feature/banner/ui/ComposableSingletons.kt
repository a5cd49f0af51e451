/*
 * Keeps composable lambdas as single shared instances in nested objects. One renders a BannerData
 * with Banner. The other draws a 21 dp close icon tinted gray_90, with no content description.
 */
package com.zentarix.feature.banner.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.zentarix.feature.banner.R
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close

/**
 * The suppression allows the underscored lambda_1 names, which break property naming style.
 */
@Suppress("ObjectPropertyName")
internal object ComposableSingletons {
    internal object BannerHostKt {
        @JvmField
        val lambda_1: @Composable (BannerData) -> Unit = { banner ->
            Banner(banner)
        }
    }

    internal object BannerKt {
        @JvmField
        val lambda_1: @Composable () -> Unit = {
            Icon(
                Icons.Filled.Close,
                null,
                Modifier.size(21.dp),
                colorResource(R.color.gray_90)
            )
        }
    }
}
