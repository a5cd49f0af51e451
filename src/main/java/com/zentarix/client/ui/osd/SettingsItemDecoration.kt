package com.zentarix.client.ui.osd

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/**
 * Thin dividers between the rows of a vertical settings list.
 */
class SettingsItemDecoration(context: Context) : DividerItemDecoration(context, VERTICAL)
