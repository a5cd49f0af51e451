package biometric

import app.ui.TutorialScreensLoader
import com.zentarix.client.common.BiometricApprover
import com.zentarix.client.model.cache.userdata.UserDataCache

/** The tutorial approver: the tutorial runs while it has screens and the user has not seen it yet. */
internal class BiometricApproverImpl(
    private val tutorialScreensLoader: TutorialScreensLoader,
    private val userDataCache: UserDataCache,
) : BiometricApprover {
    override fun isApproved(): Boolean =
        tutorialScreensLoader.screens.isNotEmpty() && !userDataCache.isTutorialShown
}
