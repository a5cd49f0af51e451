/*
 * A wizard screen where the user picks how to attach a camera, by serial number or by QR code,
 * above a two-page illustration pager. Tapping a button maps it to an AttachmentMethodType. It
 * then finds the first model of the first vendor in cameraVendorsStore that supports that type,
 * records vendor and model in wizardContext, and hands control to WizardNavigator. Both
 * cameraVendorsStore and wizardContext come from the WizardActivity base class.
 */
package com.zentarix.client.ui.wizard.methodchoose

import android.os.Bundle
import android.widget.ImageView

import com.getoco.cloudclient.R
import com.zentarix.client.databinding.Wizard2AttachmentMethodChooseBinding
import com.zentarix.client.ui.wizard.WizardActivity
import com.zentarix.client.ui.wizard.flow.WizardNavigator
import com.zentarix.client.ui.wizard.flow.startWizardForModel
import com.zentarix.client.utility.ActivityUtils
import com.zentarix.client.widget.pageradapter.IconPagerAdapter
import com.zentarix.sdk.network.data.v4.AttachmentMethodType

class AttachmentMethodChoose : WizardActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityUtils.Companion.setActivityTransitionStandard(this)
        ActivityUtils.Companion.setToolbarElevation(this)

        val wizardAttachmentMethodChooseBinding = Wizard2AttachmentMethodChooseBinding.inflate(layoutInflater)
        setContentView(wizardAttachmentMethodChooseBinding.root)

        setHomeAsUpEnabled(false)
        setTitle(R.string.wizard_attachment_method_title)
        setupToolbar()

        val pager = wizardAttachmentMethodChooseBinding.viewPager
        // The page lambda maps only index 0 to the port image and index 1 to the connection scheme
        // image; any other index throws IllegalArgumentException.
        pager.adapter = IconPagerAdapter(2) { imageView: ImageView, page: Int ->
            val drawableResId = when (page) {
                0 -> R.drawable.ic_camera_ethernet_port
                1 -> R.drawable.ic_camera_ethernet_connecting_scheme
                else -> throw IllegalArgumentException("Unexpected page with index: $page")
            }

            imageView.setImageResource(drawableResId)
        }

        wizardAttachmentMethodChooseBinding.serialNumberButton.setOnClickListener {
            openModelForMethod(AttachmentMethodType.SERIAL_NUMBER)
        }
        wizardAttachmentMethodChooseBinding.qrCodeButton.setOnClickListener {
            openModelForMethod(AttachmentMethodType.QR_CODE)
        }
    }

    private fun openModelForMethod(method: AttachmentMethodType) {
        // Only the first vendor is searched; first throws NoSuchElementException if the vendor
        // list is empty.
        val vendor = cameraVendorsStore.vendors.first()
        // The first model in list order that supports the method wins. A null models list
        // counts as no match.
        val model = vendor.models?.firstOrNull { m -> m.attachmentMethods.orEmpty().any { it.type == method } }

        if (model != null) {
            // The vendor and model are stored before navigating, and startWizardForModel is given
            // the same wizardContext.
            wizardContext.selectModel(vendor, model)
            WizardNavigator.startWizardForModel(this, wizardContext)
        } else {
            // Reached when no model of that vendor lists the method, for example when every
            // model's attachmentMethods lacks QR_CODE and the QR button was tapped.
            throw IllegalArgumentException("Unexpected method: $method")
        }
    }
}
