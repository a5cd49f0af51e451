package approvers

import android.content.Context
import android.content.pm.ApplicationInfo
import com.zentarix.client.common.BiometricApprover

/** The debug approver: approves when the installed application is a debuggable build. */
class ScopedApprover(private val context: Context) : BiometricApprover {
    override fun isApproved(): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
