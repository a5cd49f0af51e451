package approvers

import com.zentarix.client.common.BiometricApprover
import com.zentarix.client.features.FeatureRegistry

/**
 * Login options of this build. As an approver it answers whether OTP login is on: a build with an
 * OTP implementation class (BuildConfig.IMPL_OTP) logs in through it.
 */
class LoginConfig : BiometricApprover {
    /** Several accounts may sign in on one device: the tutorial offers sign-in again. */
    val isSingleLogin: Boolean = false

    fun isOtpLoginEnabled(): Boolean = FeatureRegistry.otpLoginFeature != null

    fun isOtpEnabled(): Boolean = isOtpLoginEnabled()

    override fun isApproved(): Boolean = isOtpLoginEnabled()
}
