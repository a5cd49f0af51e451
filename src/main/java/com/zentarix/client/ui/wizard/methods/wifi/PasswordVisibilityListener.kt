/*
 * Makes the toggle on the network key form decide whether the secret field shows its text masked
 * or plain.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import android.text.method.PasswordTransformationMethod
import android.widget.CompoundButton
import com.zentarix.client.databinding.WirelessNetworkKeyFormBinding

internal class PasswordVisibilityListener(
    private val binding: WirelessNetworkKeyFormBinding
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        // Checked means hidden, so the field masks its text; unchecked clears the transformation
        // so the text shows as typed.
        if (isChecked) {
            binding.secret.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        else {
            binding.secret.transformationMethod = null
        }
    }
}
