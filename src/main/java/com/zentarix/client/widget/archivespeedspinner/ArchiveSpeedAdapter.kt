/*
 * Supplies the speed labels to the popup list and disables rows at or past an optional limit
 * index. Calling setLimit refreshes the list so the enabled states are read again.
 */
package com.zentarix.client.widget.archivespeedspinner

import android.content.Context
import android.widget.ArrayAdapter
import com.zentarix.client.R

internal class ArchiveSpeedAdapter(context: Context, values: List<CharSequence>) :
    ArrayAdapter<CharSequence>(context, R.layout.archive_speedbutton_item, values) {

    private var limit: Int? = null

    fun setLimit(limit: Int?) {
        this.limit = limit
        notifyDataSetChanged()
    }

    override fun areAllItemsEnabled(): Boolean = limit == null

    /**
     * With limit 3, rows 0 to 2 are enabled and the rest are disabled; a null limit enables every
     * row.
     */
    override fun isEnabled(position: Int): Boolean = limit?.run { position < this } ?: true
}
