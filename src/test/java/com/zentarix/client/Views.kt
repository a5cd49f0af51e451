package com.zentarix.client

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** This view and every view inside it. */
fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

/** What a user taps to reach the shown text [text] in this view tree: its view, or the clickable row around it; null if none. */
fun View.clickableWith(text: String): View? {
    var v = all().firstOrNull { it is TextView && it.text.toString() == text && it.isShown }
    while (v != null && !v.isClickable) v = v.parent as? View
    return v
}

/** The fragments of this manager and every fragment inside them. */
fun FragmentManager.all(): List<Fragment> = fragments.flatMap { listOf(it) + it.childFragmentManager.all() }
