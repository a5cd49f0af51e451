package com.zentarix.client.simpleui.validatoredit

import android.os.Parcelable

/**
 * DTO that can produce text lines in a dropdown list
 */
interface ValidatorViewPromptItem : Parcelable {
    /**
     * Dropdown list item text
     */
    val promptText: String
}
