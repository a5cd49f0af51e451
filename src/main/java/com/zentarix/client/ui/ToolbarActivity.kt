/*
 * Adds a support action bar to passcode-locked activities. initToolbar installs the layout's
 * toolbar and records whether the up arrow shows, and onResume reapplies that choice. The
 * home-indicator setters replace the up icon by attribute, resource or drawable.
 * restoreHomeIndicator puts back the navigation icon captured at install time. The setters do
 * nothing while supportActionBar is null, so initToolbar must run first.
 */
package com.zentarix.client.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.MenuItem
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import com.zentarix.client.ViewIds

abstract class ToolbarActivity(contentLayoutId: Int = 0) : PasscodeLockActivity(contentLayoutId) {

    private var showUpEnabled: Boolean = false
    private var homeIndicator: Drawable? = null

    protected fun initToolbarDefault() {
        initToolbar(true)
    }

    protected fun setupToolbar() {
        initToolbar(true)
    }

    protected fun initToolbar(displayHomeAsUp: Boolean = true) {
        // The content layout must contain a Toolbar with this id; the navigation icon is read from
        // it immediately.
        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        // The toolbar navigation icon is kept so restoreHomeIndicator can reapply it as the home
        // indicator.
        homeIndicator = toolbar.navigationIcon
        setSupportActionBar(toolbar)
        // Stored so onResume can reapply it after other screens have changed the action bar.
        showUpEnabled = displayHomeAsUp
        applyHomeAsUp()
    }

    /** Also keeps haveHomeAsUp, which every resume applies again. */
    override fun configureToolbar(haveHomeAsUp: Boolean, animate: Boolean) {
        super.configureToolbar(haveHomeAsUp, animate)
        showUpEnabled = haveHomeAsUp
    }

    fun setSubtitle(subtitle: CharSequence?) {
        supportActionBar?.subtitle = subtitle
    }

    fun setHomeIndicatorAttr(@AttrRes attrId: Int) {
        setHomeIndicatorAttr(this, attrId)
    }

    fun setHomeIndicatorAttr(themedContext: Context, @AttrRes attrId: Int) {
        // Resolves the attribute against the given themed context; an unset attribute throws
        // IllegalArgumentException naming the missing attribute.
        val typedValue =
            com.google.android.material.resources.MaterialAttributes.resolve(themedContext, attrId)
                ?: throw IllegalArgumentException(
                    javaClass.simpleName
                            + " requires a value for the "
                            + resources.getResourceName(attrId)
                            + " attribute to be set in your app theme."
                )
        setHomeIndicatorRes(themedContext, typedValue.resourceId)
    }

    fun setHomeIndicatorRes(@DrawableRes resId: Int) {
        supportActionBar?.setHomeAsUpIndicator(resId)
    }

    /**
     * The drawable is loaded through AppCompatResources, so vector drawables work with the themed
     * context.
     */
    fun setHomeIndicatorRes(themedContext: Context, @DrawableRes resId: Int) {
        setHomeIndicator(androidx.appcompat.content.res.AppCompatResources.getDrawable(themedContext, resId))
    }

    fun setHomeIndicator(drawable: Drawable?) {
        supportActionBar?.setHomeAsUpIndicator(drawable)
    }

    /**
     * Returns null-equivalent behaviour when the toolbar had no navigation icon, since that null
     * is passed through.
     */
    fun restoreHomeIndicator() {
        setHomeIndicator(homeIndicator)
    }

    /**
     * The title goes to both the action bar and the activity, so either place shows it.
     */
    override fun setTitle(title: CharSequence) {
        supportActionBar?.title = title
        super.setTitle(title)
    }

    override fun setTitle(titleId: Int) {
        supportActionBar?.setTitle(titleId)
        super.setTitle(titleId)
    }

    override fun onResume() {
        super.onResume()
        applyHomeAsUp()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // handle navigation arrow click
            android.R.id.home -> {
                // The up arrow behaves exactly like the back button rather than navigating to a
                // parent screen.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun applyHomeAsUp() {
        supportActionBar?.setDisplayHomeAsUpEnabled(showUpEnabled)
    }
}
