/*
 * Chooses what the footer row shows: progress or the retry error.
 */
package com.zentarix.client.ui

enum class FooterState {
  PROGRESS,
  ERROR,
}
