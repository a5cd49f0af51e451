package approvers

import android.content.Context
import androidx.biometric.BiometricManager
import com.zentarix.client.common.BiometricApprover

/** Approves when the device can authenticate the user with a biometric (enrolled and available). */
class DeviceBiometricApprover(private val context: Context) : BiometricApprover {
    override fun isApproved(): Boolean =
        BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) ==
            BiometricManager.BIOMETRIC_SUCCESS
}
