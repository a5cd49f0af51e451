/*
 * Maps each button feature to the drawable and string resources a feature button shows; only the
 * feature is read, never the enabled or locked flags.
 */
package com.zentarix.client.ui.player

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zentarix.client.R
import com.zentarix.client.ui.player.FeatureButtonAdapter.ButtonFeature

@get:DrawableRes
val FeatureButtonAdapter.ButtonState.iconRes: Int
    get() = when (feature) {
        ButtonFeature.Events -> R.drawable.ic_videocamera_color
        ButtonFeature.Snapshot -> R.drawable.ic_image
        ButtonFeature.PTT -> R.drawable.ic_speaker
        ButtonFeature.PTZ -> R.drawable.ic_ptz
    }

@get:StringRes
val FeatureButtonAdapter.ButtonState.labelRes: Int
    get() = when (feature) {
        ButtonFeature.Events -> R.string.events
        ButtonFeature.Snapshot -> R.string.snapshot
        ButtonFeature.PTT -> R.string.player_controls_button_ptt
        ButtonFeature.PTZ -> R.string.ptz
    }
