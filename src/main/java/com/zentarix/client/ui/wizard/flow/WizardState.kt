package com.zentarix.client.ui.wizard.flow

import com.zentarix.sdk.network.data.v4.AttachmentMethod
import com.zentarix.sdk.network.data.v4.CameraModel
import com.zentarix.sdk.network.data.v4.CameraVendor

/**
 * One run of the add-camera wizard: the chosen vendor and model, the ways it can be attached and
 * the chosen one, the camera's serial number or MAC address, and the steps the run went through.
 * The wizard's screens share the run in [current].
 */
class WizardState {

    var vendor: CameraVendor? = null
        private set

    /** The chosen camera model; null until one is chosen or recognised. */
    var modelInfo: CameraModel? = null
        private set

    /** The attachment methods offered for the model, in the model's order. */
    var attachmentMethods: List<AttachmentMethod> = emptyList()
        private set

    var attachmentMethod: AttachmentMethod? = null
        private set

    /** The serial number or MAC address the camera is attached with; null until known. */
    var attachmentCode: String? = null

    /** The steps registered in this run, first one first. */
    private val steps = ArrayList<Class<*>>()

    fun selectModel(vendor: CameraVendor, model: CameraModel) {
        this.vendor = vendor
        modelInfo = model
        attachmentMethods = model.attachmentMethods.orEmpty()
        attachmentMethod = null
    }

    fun selectAttachmentMethod(method: AttachmentMethod) {
        attachmentMethod = method
    }

    /** A step is registered once; registering it again keeps its first place. */
    fun registerStep(step: Class<*>) {
        if (step !in steps) steps.add(step)
    }

    companion object {
        /** The run the wizard's screens work on; a new wizard starts a new one. */
        @JvmStatic
        var current: WizardState = WizardState()
    }
}
