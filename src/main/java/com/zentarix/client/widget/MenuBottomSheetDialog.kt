/*
 * A bottom sheet dialog that shows an optional title, an optional list and an optional extra view,
 * set up through its nested Builder. The Builder collects the title, an adapter (or a menu
 * resource turned into one), a click listener and cancel options. create then copies them into the
 * dialog's private fields, and onCreate later inflates the layout and applies them. List taps go
 * to a DialogInterface.OnClickListener with the tapped position, and close the sheet unless
 * single-choice mode is on. When no theme is given, companion helpers take it from
 * bottomSheetDialogTheme.
 */
package com.zentarix.client.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListAdapter
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.view.SupportMenuInflater
import androidx.appcompat.view.menu.MenuBuilder
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.resources.MaterialAttributes
import com.google.android.material.theme.overlay.MaterialThemeOverlay
import com.zentarix.client.R
import app.ui.binding.IconTextBinding
import app.ui.binding.ListWithTitleBinding

class MenuBottomSheetDialog(
    context: Context,
    @StyleRes themeResId: Int,
) : BottomSheetDialog(
    context,
    themeResIdOrDefault(context, themeResId)
) {

    /**
     * These fields are set by Builder.create before the dialog is shown; onCreate reads them once,
     * so changing them later does not affect a dialog that was already created.
     */
    private var title: CharSequence? = null

    private var adapter: ListAdapter? = null

    private var onItemClickListener: AdapterView.OnItemClickListener? =
        null

    private var choiceMode = AbsListView.CHOICE_MODE_NONE

    /**
     * -1 means no row is pre-checked.
     */
    private var checkedItem = -1

    private var customView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ListWithTitleBinding.inflate(layoutInflater)
        setContentView(
            binding.body,
        )

        // A null or blank title hides the title view entirely.
        binding.title.visibility = if (title.isNullOrBlank()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        binding.title.text = title
        // Without an adapter the list is hidden, and the click listener, choice mode and checked
        // row are not applied.
        binding.list.visibility = if (adapter != null) {
            View.VISIBLE
        } else {
            View.GONE
        }
        adapter?.let {
            binding.list.onItemClickListener = onItemClickListener
            // Choice mode is set before setItemChecked because AbsListView ignores setItemChecked
            // in CHOICE_MODE_NONE.
            binding.list.choiceMode = choiceMode
            binding.list.adapter = it
            if (checkedItem >= 0) {
                binding.list.setItemChecked(checkedItem, true)
                // Scrolls the checked row into view.
                binding.list.setSelection(checkedItem)
            }
        }

        // The custom view becomes the last child of the body and must not already have a parent.
        customView?.let { binding.body.addView(it) }
    }

    /**
     * Each setter returns the builder. Every create call makes a fresh dialog, and all such
     * dialogs share the same adapter and custom view.
     */
    class Builder @JvmOverloads constructor(
        context: Context,
        @StyleRes themeResId: Int = 0,
    ) {

        /**
         * Wrapped once with the bottom sheet menu overlay and theme. This context is handed to the
         * dialog and used to inflate menus and load title strings.
         */
        private val context = createThemedContext(context)

        @StyleRes
        private val themeResId: Int = themeResIdOrDefault(
            context,
            themeResId
        )

        /**
         * Created on the first setMenu call and reused afterwards.
         */
        private val menuBuilder: Lazy<SupportMenuInflater> = lazy {
            SupportMenuInflater(getContext())
        }

        private fun getMenuBuilder(): SupportMenuInflater {
            return menuBuilder.value
        }

        /**
         * Only setSingleChoiceItems sets this to true. setAdapter and setMenu clear it and reset
         * checkedItem, so the last list setter called wins.
         */
        private var checkedFlag = false

        private var checkedItem = -1
        private var listener: DialogInterface.OnClickListener? = null
        private var adapter: ListAdapter? = null
        /**
         * Holds the title from either setTitle overload; create copies it into the dialog's title.
         */
        private var onItemClick: CharSequence? = null
        private var customView: View? = null
        private var fitToContents = false
        private var cancelable = true
        private var cancelListener: DialogInterface.OnCancelListener? = null
        private var dismissListener: DialogInterface.OnDismissListener? = null

        fun getContext(): Context {
            return context
        }

        fun create(): MenuBottomSheetDialog {
            val menuDialog = MenuBottomSheetDialog(
                context,
                themeResId
            )
            menuDialog.title = onItemClick
            menuDialog.adapter = adapter
            // The listener receives the dialog and the list position. In single-choice mode the
            // sheet stays open; otherwise it is dismissed after the callback.
            menuDialog.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    listener?.onClick(
                        menuDialog,
                        position
                    )
                    if (!checkedFlag) {
                        menuDialog.dismiss()
                    }
                }
            menuDialog.checkedItem = checkedItem
            menuDialog.choiceMode = if (checkedFlag) {
                AbsListView.CHOICE_MODE_SINGLE
            } else {
                AbsListView.CHOICE_MODE_NONE
            }
            menuDialog.customView = customView
            menuDialog.setCancelable(cancelable)
            // setCanceledOnTouchOutside(true) also makes a dialog cancelable, so it is called only
            // when cancelable is true.
            if (cancelable) {
                menuDialog.setCanceledOnTouchOutside(true)
            }
            menuDialog.setOnCancelListener(cancelListener)
            menuDialog.setOnDismissListener(dismissListener)
            menuDialog.behavior.isFitToContents = fitToContents
            // Opens fully expanded rather than at the peek height.
            menuDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            return menuDialog
        }

        /**
         * Clears any single-choice state from an earlier setSingleChoiceItems call.
         */
        fun setAdapter(adapter: ListAdapter, listener: DialogInterface.OnClickListener): Builder {
            this.adapter = adapter
            this.listener = listener
            checkedItem = -1
            checkedFlag = false
            return this
        }

        fun setMenu(
            @MenuRes menuId: Int,
            onMenuItemClickListener: MenuItem.OnMenuItemClickListener,
        ): Builder {
            // The menu is inflated right away into a MenuBuilder, and the adapter built from it
            // lists only visible items.
            val menu = MenuBuilder(context)
            getMenuBuilder().inflate(menuId, menu)
            val menuAdapter = MenuItemAdapter(
                context,
                menu
            )
            // The click index is a position among visible items and is mapped back to that
            // MenuItem, so hidden items never reach the listener.
            setAdapter(
                menuAdapter,
                DialogInterface.OnClickListener { dialog, index ->
                    onMenuItemClickListener.onMenuItemClick(menuAdapter.getItem(index))
                }
            )
            return this
        }

        /**
         * checkedItem is a list position; any negative value leaves nothing checked, because
         * onCreate only checks positions that are zero or greater.
         */
        fun setSingleChoiceItems(
            adapter: ListAdapter,
            checkedItem: Int,
            listener: DialogInterface.OnClickListener,
        ): Builder {
            this.adapter = adapter
            this.listener = listener
            this.checkedItem = checkedItem
            checkedFlag = true
            return this
        }

        fun setTitle(title: CharSequence): Builder {
            onItemClick = title
            return this
        }

        fun setCustomView(view: View): Builder {
            customView = view
            return this
        }

        /**
         * The string is resolved from the themed context immediately, not when the dialog is
         * shown.
         */
        fun setTitle(@StringRes titleId: Int): Builder {
            onItemClick = context.getString(titleId)
            return this
        }

        fun show(): MenuBottomSheetDialog {
            val dialog = create()
            dialog.show()
            return dialog
        }

        /**
         * Reads visibleItems on every call, so position i is always the i-th currently visible
         * item; item ids are the positions.
         */
        private class MenuItemAdapter(
            context: Context,
            private val menuBuilder: MenuBuilder,
        ) : BaseAdapter() {

            private val inflater = LayoutInflater.from(context)

            override fun getCount(): Int {
                return menuBuilder.visibleItems.size
            }

            override fun getItem(position: Int): MenuItem {
                return menuBuilder.visibleItems[position]
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // Reuses a recycled row by binding to it, and inflates a new row only when none is
                // supplied.
                val binding = convertView?.let {
                    IconTextBinding.bind(it)
                } ?: IconTextBinding.inflate(
                    inflater,
                    parent,
                    false
                )
                val menuItem = getItem(position)
                binding.text.text = menuItem.title
                // The icon view is always shown, even when the item's icon is null.
                binding.icon.visibility = View.VISIBLE
                binding.icon.setImageDrawable(menuItem.icon)

                return binding.root
            }
        }
    }


    companion object {

        /**
         * Create theme wrapper with desired theme for menu
         */
        private fun createThemedContext(context: Context): Context {
            // The menu overlay style is applied first and the resolved bottomSheetDialogTheme is
            // layered on top of it, so that theme's values take precedence.
            val themeResId = defaultThemeResId(context)
            val menuContext = MaterialThemeOverlay.wrap(
                context,
                null,
                R.attr.bottomSheetMenuDialogStyle,
                R.style.BottomSheetMenuDialog
            )
            return if (themeResId != 0) {
                ContextThemeWrapper(
                    menuContext,
                    themeResId
                )
            } else {
                menuContext
            }
        }

        @StyleRes
        private fun themeResIdOrDefault(
            context: Context,
            @StyleRes overrideThemeResId: Int,
        ): Int {
            // 0 means no explicit theme. For example, Builder(context) with the default 0 uses
            // bottomSheetDialogTheme, or 0 if that attribute cannot be resolved.
            return if (overrideThemeResId == 0) {
                defaultThemeResId(context)
            } else {
                overrideThemeResId
            }
        }

        @StyleRes
        @SuppressLint("RestrictedApi")
        private fun defaultThemeResId(context: Context): Int {
            // Returns the style id stored in the attribute, or 0 when the theme does not define
            // it.
            return MaterialAttributes.resolve(
                context,
                R.attr.bottomSheetDialogTheme
            )?.data ?: 0
        }
    }
}
