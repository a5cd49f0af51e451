package com.zentarix.client.ui.wizard.images

import android.widget.ImageView
import com.zentarix.client.ui.wizard.data.cameraImageRes
import com.zentarix.sdk.network.data.v4.CameraFormFactor

/** Shows the wizard's picture of a camera of a form factor at one step of its connection. */
class CameraImageHelper {
    fun showImage(image: ImageView, formFactor: CameraFormFactor?, position: Int) {
        image.setImageResource(cameraImageRes(formFactor ?: CameraFormFactor.HOME, position))
    }
}
