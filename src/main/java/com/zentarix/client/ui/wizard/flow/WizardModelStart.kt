package com.zentarix.client.ui.wizard.flow

import android.app.Activity
import com.zentarix.client.ui.wizard.methods.qr.Step0CheckWifi
import com.zentarix.client.ui.wizard.methods.wired.AttachmentCodeManualInput
import com.zentarix.sdk.network.data.v4.AttachmentMethodType

/**
 * Starts the wizard for the model chosen in [state]: a QR method leads to the Wi-Fi steps, a
 * serial number or MAC address method to its input. The model's first such method is taken.
 */
fun WizardNavigator.startWizardForModel(activity: Activity, state: WizardState) {
    WizardState.current = state
    val method = state.attachmentMethods.firstOrNull {
        it.type == AttachmentMethodType.QR_CODE
                || it.type == AttachmentMethodType.SERIAL_NUMBER
                || it.type == AttachmentMethodType.MAC_ADDRESS
    } ?: throw IllegalArgumentException("No supported attachment method for ${state.modelInfo?.id}")
    state.selectAttachmentMethod(method)
    val step = if (method.type == AttachmentMethodType.QR_CODE) {
        Step0CheckWifi::class.java
    } else {
        AttachmentCodeManualInput::class.java
    }
    state.registerStep(step)
    startStep(activity, step)
}
