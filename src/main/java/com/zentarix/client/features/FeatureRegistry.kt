/*
 * Loads optional feature implementations whose class names come from build config. Each is created
 * by reflection on first access, and is null when no name is configured.
 */
package com.zentarix.client.features

import com.zentarix.client.BuildConfig
import com.zentarix.feature.abstraction.OtpLoginFeature
import com.zentarix.feature.abstraction.RootDetectionFeature

object FeatureRegistry {

    /**
     * If the class cannot be loaded or created, the read throws and the lazy tries again on the
     * next read.
     */
    private val rootDetectionFeatureLazy =
        lazy { with(BuildConfig.IMPL_ROOT_DETECTION) { this?.let { Class.forName(this).newInstance() as RootDetectionFeature } } }

    val rootDetectionFeature: RootDetectionFeature?
        get() = rootDetectionFeatureLazy.value

    private val otpLoginFeatureLazy = lazy {
        with(BuildConfig.IMPL_OTP) {
            this?.let { Class.forName(this).newInstance() as OtpLoginFeature }
        }
    }
    val otpLoginFeature: OtpLoginFeature?
        get() = otpLoginFeatureLazy.value
}
