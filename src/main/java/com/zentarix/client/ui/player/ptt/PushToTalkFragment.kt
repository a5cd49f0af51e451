/*
 * Hosts the push-to-talk panel over the player. The view model's uiState drives the indicator,
 * buttons, message and sound setting, while its eventFlow brings one-off results that show a
 * dialog or toast or end the call. Button taps and the player's talk, connect and disconnect calls
 * are passed on to the view model. The hosting activity is reached as a PlayerController, and each
 * call on it is skipped when the activity is not one.
 */
package com.zentarix.client.ui.player.ptt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zentarix.client.R
import com.zentarix.client.ui.player.PlayerController
import com.zentarix.client.ui.player.ptt.PushToTalkViewModel.UiState
import com.zentarix.client.utility.CameraContextManager
import app.ui.binding.PushToTalkDialogBinding
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

class PushToTalkFragment : Fragment() {

  /**
   * Set only between onCreateView and onDestroyView; binding throws if read outside that window.
   */
  private var bindingOrNull: PushToTalkDialogBinding? = null
  private val binding: PushToTalkDialogBinding
    get() = bindingOrNull!!

  /**
   * The camera id is read when the view model is first created, from the camera context looked up
   * by this class's simple name.
   */
  private val viewModel: PushToTalkViewModel by viewModels {
    PushToTalkViewModel.Factory(
      cameraId = get<CameraContextManager>().getCameraContext(javaClass.simpleName).cameraId,
      camerasProvider = get(),
      playerAnalyticsHolder = get(),
      logger = get(),
    )
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Collected from onCreate rather than from the view, and flowWithLifecycle limits collection
    // to while the fragment is at least started.
    lifecycleScope.launch {
      viewModel.eventFlow.flowWithLifecycle(lifecycle).collect { uiState ->
        when (uiState) {
          UiState.Failed -> {
            MaterialAlertDialogBuilder(requireContext())
              .setTitle(R.string.push_to_talk_failed_title)
              .setMessage(R.string.push_to_talk_failed_message)
              .setPositiveButton(android.R.string.ok, null)
              .show()
          }

          UiState.Reset -> endCall()

          UiState.Sent -> {
            Toast.makeText(requireContext(), R.string.push_to_talk_sent, Toast.LENGTH_SHORT).show()
          }
        }
      }
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    bindingOrNull = PushToTalkDialogBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    bindingOrNull = null
  }

  override fun onResume() {
    super.onResume()
    // If the activity is not a PlayerController, null == false is false, so the else branch runs
    // and the view model is told the player is connected.
    if (getPlayerController()?.isStreamingLive() == false) {
      getPlayerController()?.switchToLive()
    } else {
      viewModel.onPlayerConnected()
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    binding.cancelButton.setOnClickListener {
      viewModel.cancelClicked()
    }
    binding.retryButton.setOnClickListener {
      viewModel.onSendClicked()
    }
    // Updates run only while the view is resumed, so updateUi's binding reads happen while the
    // view exists.
    viewModel.uiState.flowWithLifecycle(
      viewLifecycleOwner.lifecycle,
      Lifecycle.State.RESUMED
    ).onEach { updateUi(it) }
      .launchIn(viewLifecycleOwner.lifecycleScope)
  }

  /** True while a voice message is being recorded. */
  fun isTalking(): Boolean = viewModel.uiState.value is PushToTalkUiState.Recording

  /** The player's talk button: starts a send attempt, as the retry button does, unless one is recording. */
  fun startTalking() {
    if (!isTalking()) {
      viewModel.onSendClicked()
    }
  }

  /** Stops the recording, as the cancel button does. */
  fun stopTalking() {
    viewModel.cancelClicked()
  }

  fun onPlayerConnected() {
    viewModel.onPlayerConnected()
  }

  fun onPlayerDisconnected() {
    viewModel.onPlayerDisconnected()
  }

  private fun getPlayerController() = (requireActivity() as? PlayerController)

  private fun setPlayerSoundMuted(mute: Boolean) {
    getPlayerController()?.setMuted(!mute)
  }

  private fun endCall() {
    // Once the fragment's state has been saved, nothing is done, so the controller is not asked to
    // remove the fragment after onSaveInstanceState.
    if (isStateSaved) {
      return
    }
    setPlayerSoundMuted(true)
    getPlayerController()?.removePushToTalkFragment()
  }

  private fun updateUi(state: PushToTalkUiState) {
    // Recording is the only state shown as calling; every other state shows the loading spinner.
    val isCalling = state is PushToTalkUiState.Recording

    binding.callIndicator.visibility = when (state) {
      PushToTalkUiState.Unavailable -> View.GONE
      else -> View.VISIBLE
    }
    binding.callIndicator.state = when {
      isCalling -> PushToTalkCallIndicator.State.CALLING
      else -> PushToTalkCallIndicator.State.LOADING
    }
    binding.retryButton.visibility = when (state) {
      PushToTalkUiState.Unavailable -> View.VISIBLE
      else -> View.GONE
    }
    // For example, Recording(5) shows the seconds-left text filled with 5, while Recording() with
    // null seconds falls back to the plain recording text.
    binding.messageText.text = when (state) {
      PushToTalkUiState.Idle -> getString(R.string.push_to_talk_idle)
      PushToTalkUiState.Unavailable -> getString(R.string.push_to_talk_unavailable)
      PushToTalkUiState.Error -> getString(R.string.push_to_talk_error)
      is PushToTalkUiState.Recording -> state.remainingSeconds?.let {
        getString(R.string.push_to_talk_recording_seconds_left, it)
      } ?: getString(R.string.push_to_talk_recording)
    }
    binding.cancelButton.text = when {
      isCalling -> getString(R.string.push_to_talk_finish)
      else -> getString(R.string.push_to_talk_cancel)
    }
    // While recording, the value comes from the keepSound argument given to newInstance, or false
    // if it is absent; in every other state true is passed.
    setPlayerSoundMuted(
      when {
        isCalling -> requireArguments().getBoolean(KEEP_PTT_SOUND, false)
        else -> true
      }
    )
  }

  companion object {
    private const val KEEP_PTT_SOUND = "KEEP_PTT_SOUND"

    /**
     * Stores keepSound in the arguments bundle, which is kept when the fragment is recreated, so
     * updateUi can read it back later.
     */
    @JvmStatic
    fun newInstance(keepSound: Boolean): PushToTalkFragment {
      return PushToTalkFragment().apply {
        arguments = bundleOf(KEEP_PTT_SOUND to keepSound)
      }
    }
  }
}
