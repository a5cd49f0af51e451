/*
 * Builds a banner that shows a fixed message with a neutral color, no icon and no action label.
 * Its only behavior is reporting to PilotBannerUseCase when the user dismisses it.
 */
package app.banner

import com.zentarix.client.R
import com.zentarix.client.model.usecases.PilotBannerUseCase
import com.zentarix.feature.banner.data.Banner
import com.zentarix.feature.banner.data.BannerColor
import com.zentarix.feature.banner.data.BannerIconType

class PilotBanner(private val useCase: PilotBannerUseCase): Banner() {

    companion object {
        /**
         * The class name doubles as the id, so the banner can be found without an instance.
         */
        val bannerId: String = PilotBanner::class.java.name
    }

    override val id: String
        get() = bannerId

    override val message: String
        get() = context.getString(R.string.pilot_message)

    override val color: BannerColor
        get() = BannerColor.NEUTRAL

    override val iconType: BannerIconType?
        get() = null

    override val actionLabel: String?
        get() = null

    override fun onDismissed() {
        // Passes the dismissal on so the use case can react.
        useCase.onBannerDismiss()
    }
}
