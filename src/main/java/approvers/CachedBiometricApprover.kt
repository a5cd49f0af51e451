package approvers

import com.zentarix.client.common.BiometricApprover
import com.zentarix.client.model.cache.userdata.UserDataCache

/**
 * The biometric lock: approved when the device supports biometrics and the signed-in user has
 * turned biometric unlock on for the PIN (stored per login).
 */
class CachedBiometricApprover(
    private val deviceApprover: BiometricApprover,
    private val userDataCache: UserDataCache,
) : BiometricApprover {
    override fun isApproved(): Boolean =
        deviceApprover.isApproved() && userDataCache.isPinBiometricEnabled(userDataCache.login)
}
