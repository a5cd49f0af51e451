package com.zentarix.client.ui.player.ptt

// UI state of the player that is on push to talk mode
sealed class PushToTalkUiState {
  object Idle : PushToTalkUiState()

  // Push to talk can't be used right now; a retry is offered
  object Unavailable : PushToTalkUiState()

  /**
   * A null remainingSeconds shows the plain recording text with no countdown.
   */
  data class Recording(val remainingSeconds: Int? = null) : PushToTalkUiState()

  object Error : PushToTalkUiState()
}
