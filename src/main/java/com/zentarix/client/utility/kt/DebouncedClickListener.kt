/*
 * Drops clicks that arrive within delayMillis after the last click passed to the wrapped listener.
 */
package com.zentarix.client.utility.kt

import android.view.View

class DebouncedClickListener(private val delayMillis: Long, private val clickListener: View.OnClickListener) : View.OnClickListener {
  private var lastClickTime = -1L

  override fun onClick(v: View) {
    if (System.currentTimeMillis() > lastClickTime + delayMillis) {
      clickListener.onClick(v)

      // The time is taken after the wrapped call returns, so the window starts from then.
      lastClickTime = System.currentTimeMillis()
    }
  }
}
