package approvers

import com.zentarix.client.common.BiometricApprover

/** Gives another approver's answer, read at each call (e.g. Stetho and Crashlytics follow the debug approver). */
class DelegatingApprover(private val delegate: BiometricApprover) : BiometricApprover {
    override fun isApproved(): Boolean = delegate.isApproved()
}
