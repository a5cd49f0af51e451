/*
 * Supplies ViewPager pages that are plain ImageViews. Each page gets a new full-size ImageView
 * that bindPage fills for its index, and that view itself is the page's key object.
 */
package com.zentarix.client.widget.pageradapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter

/**
 * A ViewPager adapter of [pageCount] pages, each one picture: [bindPage] fills the page's
 * ImageView for its index.
 */
class IconPagerAdapter(
    private val pageCount: Int,
    private val bindPage: (ImageView, Int) -> Unit,
) : PagerAdapter() {

    override fun getCount(): Int = pageCount

    /**
     * instantiateItem returns the page view as its key, so an identity check matches each view to
     * its page.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(container.context)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        bindPage(imageView, position)
        container.addView(imageView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
