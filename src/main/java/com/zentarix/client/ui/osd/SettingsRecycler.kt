/*
 * A RecyclerView that sets itself up as a vertical settings list with a SettingsAdapter, an item
 * decoration and no item animator.
 */
package com.zentarix.client.ui.osd

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ui.osd.SettingsAdapter

class SettingsRecycler @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = SettingsAdapter()

        addItemDecoration(SettingsItemDecoration(context))

        itemAnimator = null
    }

    val osdAdapter: SettingsAdapter
        get() = adapter as SettingsAdapter

    companion object
}
