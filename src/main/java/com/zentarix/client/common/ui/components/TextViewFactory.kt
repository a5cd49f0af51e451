/*
 * Creates a plain TextView for AndroidView; MarkdownText's update step styles and fills it.
 */
package com.zentarix.client.common.ui.components

import android.content.Context
import android.widget.TextView

internal object TextViewFactory : (Context) -> TextView {
    override fun invoke(context: Context): TextView {
        return TextView(context)
    }
}
