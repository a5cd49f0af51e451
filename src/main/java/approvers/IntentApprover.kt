package approvers

import android.content.Intent
import com.zentarix.client.common.BiometricApprover

/** Approves closing the start screen when its launching intent asks for it ("forceClose" extra). */
class IntentApprover(private val intent: Intent) : BiometricApprover {
    override fun isApproved(): Boolean = intent.getBooleanExtra(FORCE_CLOSE_KEY, false)

    companion object {
        const val FORCE_CLOSE_KEY = "forceClose"
    }
}
