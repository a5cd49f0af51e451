/*
 * Shows a two-factor code entry screen in Compose and mirrors the view model's modal state as an
 * alert dialog. Four LiveData streams from the activity-scoped LoginViewModel are collected into a
 * TwoFaUiState, and typed code and resend taps go back through onCodeChanged and resendCode. The
 * dialog field is shared by the modal observer and onDestroyView: each new modal value replaces
 * the shown dialog, and closing a dialog reports its id back through dismissModal.
 */
package com.zentarix.client.ui.signin

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.utility.setMessageText

class TwoFaFragment : Fragment() {

    /**
     * The instance is bound to the host activity, so it outlives this fragment's view and is the
     * one any other activityViewModels caller in that activity receives.
     */
    private val viewModel by activityViewModels<LoginViewModel>()

    // The modal currently shown; it is dismissed whenever a new state arrives.
    private var dialog: Dialog? = null

    /**
     * Each observeAsState turns LiveData into Compose state, so any emission recomposes and
     * rebuilds this object; the defaults apply before the first value arrives.
     */
    @Composable
    private fun buildUiState(model: LoginViewModel): TwoFaUiState {
        val code by model.codeText.observeAsState("")
        val message by model.authMethodLabel.observeAsState("")
        val loading by model.actionsEnabled.observeAsState(true)
        val hint by model.progressText.observeAsState("")

        // For example, actionsEnabled false with progressText "Sending" gives
        // Unavailable("Sending").
        val codeResending = if (loading) {
            CodeResendingUiState.Idle
        } else {
            CodeResendingUiState.Unavailable(hint)
        }

        // The header shows where the code went; the widget shows the code typed so far.
        return TwoFaUiState(username = message, code = code, codeResendingUiState = codeResending)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.modal.observe(viewLifecycleOwner) { model ->
            dialog?.dismiss()

            // A null value means no modal, so only the old dialog is closed.
            if (model == null) return@observe

            val builder = MaterialAlertDialogBuilder(requireContext())

            builder.setTitle(model.title)

            if (model.isInProgress) {
                // The compact flag is set when at least one button will be added.
                builder.setMessageText(
                    model.body,
                    compact = model.cancelAction != null || model.retryAction != null
                )
            } else {
                builder.setMessage(model.body)
            }

            model.retryAction?.let { action ->
                builder.setPositiveButton(action.label) { _, _ -> action.callback() }
            }

            model.cancelAction?.let { action ->
                builder.setNegativeButton(action.label) { _, _ -> action.callback() }
            }

            builder.setOnDismissListener {
                viewModel.dismissModal(messageId = model.id)
            }
            // Back presses and outside taps cannot close it; only a button or a new state can.
            builder.setCancelable(false)

            dialog = builder.show()
        }
    }

    override fun onDestroyView() {
        // The modal state stays in the view model, so the next view shows it again.
        dialog?.setOnDismissListener(null)
        dialog?.dismiss()
        dialog = null
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): ComposeView {
        return ComposeView(requireContext()).apply {
            // Disposes the composition together with the fragment's view rather than when the
            // window detaches.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                ZentarixTheme {
                    LoginScreensDefaults.TransparentSystemBarsEffect()
                    TwoFaScreen(
                        buildUiState(viewModel),
                        viewModel::onCodeChanged,
                        viewModel::resendCode
                    )
                }
            }
        }
    }
}
