package approvers

import com.zentarix.client.common.BiometricApprover

/** Approves unless told otherwise: features gated by it are on by default. */
class DefaultApprover(private val approved: Boolean = true) : BiometricApprover {
    override fun isApproved(): Boolean = approved
}
