/*
 * Declares one method that returns the text a view currently shows, as a String.
 */
package com.zentarix.client.simpleui.views

interface TextHolder {
  fun displayText(): String
}
