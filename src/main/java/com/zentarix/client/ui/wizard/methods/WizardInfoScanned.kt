/*
 * A wizard screen shown once a camera's details are in wizardContext. It first checks that a model
 * is known, an attachment code is present and the method set passes hasSupportedMethods; otherwise
 * it logs the context and calls handleInsufficientInfo. When the checks pass it registers itself
 * as a step and shows a description. It offers two paths: the QR path selects the QR method and
 * starts the Wi-Fi check step, and the serial/MAC path selects that method and starts the flow
 * with the attachment code.
 */
package com.zentarix.client.ui.wizard.methods

import android.os.Bundle

import com.getoco.cloudclient.R
import com.zentarix.client.databinding.WizardFullInfoScannedBinding
import com.zentarix.client.ui.wizard.WizardActivity
import com.zentarix.client.ui.wizard.flow.WizardNavigator
import com.zentarix.client.ui.wizard.methods.qr.Step0CheckWifi
import com.zentarix.sdk.network.data.v4.AttachmentMethod
import com.zentarix.sdk.network.data.v4.AttachmentMethodType

class WizardInfoScanned : WizardActivity() {
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: WizardFullInfoScannedBinding

    private fun proceedWithSerialOrMac() {
        // first throws NoSuchElementException when no method is a serial number or MAC address; if
        // both exist, whichever comes first in the list is selected.
        wizardContext.selectAttachmentMethod(wizardContext
                .attachmentMethods
                .first { it.type == AttachmentMethodType.SERIAL_NUMBER
                        || it.type == AttachmentMethodType.MAC_ADDRESS })

        WizardNavigator.startWithAttachmentCode(this, wizardContext.attachmentCode, wizardContext)
    }

    private fun proceedWithQrCode() {
        // first throws NoSuchElementException if the list has no QR_CODE method.
        wizardContext.selectAttachmentMethod(wizardContext
                .attachmentMethods
                .first { it.type == AttachmentMethodType.QR_CODE })
        wizardContext.registerStep(Step0CheckWifi::class.java)

        WizardNavigator.startStep(this, Step0CheckWifi::class.java)
    }

    // False only when QR code comes with exactly one of serial number and MAC address.
    private fun hasSupportedMethods(methods: List<AttachmentMethod>): Boolean {
        // Examples: [QR, SERIAL] gives false, while [QR, SERIAL, MAC] and [QR] give true. A list
        // without QR, including an empty one, returns true at once.
        if (methods.any { it.type == AttachmentMethodType.QR_CODE }) {
            if (methods.any { it.type == AttachmentMethodType.SERIAL_NUMBER
                            || it.type == AttachmentMethodType.MAC_ADDRESS }) {
                if (!methods.any { it.type == AttachmentMethodType.SERIAL_NUMBER }) {
                    return false
                }
                if (!methods.any { it.type == AttachmentMethodType.MAC_ADDRESS }) {
                    return false
                }
            }
        } else {
            return true
        }

        return true
    }

    override fun setupViews() {
        binding.cameraModelName.text = wizardContext.modelInfo?.name
        binding.cameraSerialTv.text = wizardContext.attachmentCode
        binding.qrCodeButton.setOnClickListener { proceedWithQrCode() }
        binding.serialNumberButton.setOnClickListener { proceedWithSerialOrMac() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = WizardFullInfoScannedBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing model is checked first, then the method set and code. Both branches log the
        // same context values and leave through handleInsufficientInfo, so nothing below runs.
        when {
            wizardContext.modelInfo == null -> {
                logger.warn("not enough info in wizard context, " +
                        "wizardContext.modelInfo = ${wizardContext.modelInfo} " +
                        "wizardContext.attachmentMethods = ${wizardContext.attachmentMethods} " +
                        "wizardContext.attachmentCode = ${wizardContext.attachmentCode}")
                return handleInsufficientInfo()
            }
            // Setup only continues when hasSupportedMethods returns true and attachmentCode is
            // non-null.
            !hasSupportedMethods(wizardContext.attachmentMethods)
                    || wizardContext.attachmentCode == null -> {
                logger.warn("not enough info in wizard context, " +
                        "wizardContext.modelInfo = ${wizardContext.modelInfo} " +
                        "wizardContext.attachmentMethods = ${wizardContext.attachmentMethods} " +
                        "wizardContext.attachmentCode = ${wizardContext.attachmentCode}")
                return handleInsufficientInfo()
            }
        }

        // Registration comes after validation, so a screen that bailed out is never recorded as a
        // step.
        wizardContext.registerStep(WizardInfoScanned::class.java)
        showDescription(getString(R.string.scan_to_add_camera_connection_your_camera))
    }
}
