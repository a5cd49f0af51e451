package approvers

import com.zentarix.client.common.BiometricApprover
import com.zentarix.client.model.cache.userdata.UserDataCache

/** Approves showing the new feature named by key until the user has seen it. */
class KeyedBiometricApprover(
    private val userDataCache: UserDataCache,
    private val key: String,
) : BiometricApprover {
    override fun isApproved(): Boolean = userDataCache.needToShowNewFeature(key)
}
