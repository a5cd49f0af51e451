/*
 * Resource ids for one tutorial page: an image drawable and header and message strings.
 */
package app.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class TutorialScreen(
    @DrawableRes
    val image: Int,
    @StringRes
    val header: Int,
    @StringRes
    val message: Int,
)
