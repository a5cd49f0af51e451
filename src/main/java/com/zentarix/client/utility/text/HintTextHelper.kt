package com.zentarix.client.utility.text

import android.content.res.Resources
import android.widget.TextView

/** The hint under a list that loads: a loading hint is shown greyed out, an error hint as normal text. */
object HintTextHelper {

    @JvmStatic
    fun setText(res: Resources, label: TextView, resId: Int, isLoading: Boolean) {
        label.text = res.getText(resId)
        label.isEnabled = !isLoading
    }
}
