/*
 * Shows an email-confirmation disclaimer with an inline link and a retry button that sends the
 * confirmation message again. The link calls onBannerDismiss on the injected BannerController and
 * then FeedbackController.start. The send runs in a coroutine on the fragment's lifecycle scope
 * while a progress dialog is shown, and cancelling that dialog cancels the job. When the job
 * completes it closes the dialog, and a NetworkError is reported and answered with a retry dialog.
 * Both the success and error dialogs lead back into the same request method.
 */
package com.zentarix.client.ui

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.getoco.cloudclient.R
import app.archive.BannerController
import com.zentarix.client.databinding.FragmentEmailConfirmationDisclaimerBinding
import com.zentarix.sdk.network.data.error.NetworkError
import app.analytics.AnalyticsTracker
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class EmailConfirmationDisclaimerFragment() : Fragment() {
    private val confirmationService by inject<BannerController>()

    private val errorReporter by inject<AnalyticsTracker>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding: FragmentEmailConfirmationDisclaimerBinding = FragmentEmailConfirmationDisclaimerBinding.inflate(inflater, container, false)
        val text = binding.emailConfirmationDisclaimerText
        val spannableStringBuilder = SpannableStringBuilder().apply {
            append(getString(R.string.email_confirmation_body_start), " ")
            val widget = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    confirmationService.onBannerDismiss()
                    FeedbackController.start(requireContext())
                }
            }
            // The start offset is taken after the body text and space, so the clickable span
            // covers only the appended end string.
            val spanStart = length
            append(getString(R.string.email_confirmation_end))
            setSpan(widget, spanStart, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            // The period is appended after setSpan, so it stays outside the link.
            append(".")
        }
        text.setText(SpannedString(spannableStringBuilder))
        // Without a LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        text.movementMethod = LinkMovementMethod()
        binding.retryButton.setOnClickListener { onEmailConfirmationRequest(it) }

        return binding.root
    }

    private fun onEmailConfirmationRequest(v: View?) {
        // Failures are not handled here; they reach invokeOnCompletion as its throwable.
        val exceptionHandler = CoroutineExceptionHandler { coroutineContext, throwable -> /* nothing to do, must be handled in job */ }
        val job = lifecycleScope.launch(exceptionHandler) {
            val confirmationMessage = confirmationService.sendEmailConfirmationMessage()
            AlertDialogs2.showSuccess(
                requireContext(),
                getString(R.string.email_confirmation_message_sent_title),
                getString(R.string.email_confirmation_message_sent_body, confirmationMessage.userLogin),
                getString(R.string.email_confirmation_retry),
                getText(android.R.string.ok),
                Runnable {
                    // The retry action runs the whole flow again, with a new job and a new
                    // progress dialog.
                    onEmailConfirmationRequest(null)
                }
            ).show()
        }

        // The dialog is built after launch so its cancel callback can capture the job. A cancel
        // ends the job with a cancellation rather than a NetworkError, so no error dialog follows.
        val dialog = AlertDialogs2.showProgress(requireContext(), R.string.email_confirmation_modal_title, getString(R.string.faces_wait), Runnable { job.cancel() })
        dialog.show()

        // Runs on success, failure and cancellation alike, and it closes the progress dialog first
        // in every case.
        job.invokeOnCompletion { throwable ->
            dialog.cancel()

            // Only a NetworkError is reported and given a retry dialog; any other failure only
            // closes the progress dialog.
            if (throwable is NetworkError) {
                errorReporter.reportError(throwable)

                AlertDialogs2.showRetryError(
                    requireContext(),
                    null,
                    R.string.email_confirmation_message_not_sent_title,
                    R.string.email_confirmation_message_not_sent_body,
                    object : AlertDialogs2.RetryListener {
                        override fun onRetry() {
                            onEmailConfirmationRequest(null)
                        }
                    },
                    R.string.email_confirmation_retry,
                    android.R.string.ok
                )
            }
        }
    }

    companion object {

        /**
         * Lets Java callers call newInstance directly on the class.
         */
        @JvmStatic
        fun newInstance(): EmailConfirmationDisclaimerFragment {
            return EmailConfirmationDisclaimerFragment()
        }
    }
}
