/*
 * A horizontal row of page indicators. setPageCount rebuilds it with one inflated item per page
 * and activates the first, and setActivePage marks only the child at the given index as activated.
 */
package com.zentarix.client.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.zentarix.client.R

class ViewPagerPaginator(context: Context?, attrs: AttributeSet?) :
        LinearLayout(context, attrs) {
    init {
        orientation = HORIZONTAL
    }

    fun setActivePage(activePage: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // An index outside 0 until childCount leaves every indicator deactivated, as does a
            // count of 0.
            child.isActivated = i == activePage
        }
    }

    fun setPageCount(count: Int) {
        removeAllViews()
        val inflater = LayoutInflater.from(context)
        for (i in 0 until count) {
            inflater.inflate(R.layout.view_pager_paginator_item, this)
        }
        setActivePage(0)
    }
}
