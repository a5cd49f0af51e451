/*
 * Shows the feedback request form and turns the shared view model's send state into dialogs and
 * navigation. The view model comes from the activity, and the binding hands it to the layout.
 * Observers on loading, error and success show a progress dialog, show a retry-or-cancel dialog,
 * or move to the success screen. A navigation listener reports leaving this destination and is
 * removed with the view. The companion's static helpers toggle an input container's focused look,
 * set its error background and show field-specific error snackbars.
 */
package com.zentarix.client.ui.facerecognition.fragments

import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.afollestad.materialdialogs.MaterialDialog
import com.getoco.cloudclient.R
import com.zentarix.client.databinding.FacesFeedbackSendBinding
import com.zentarix.client.ui.facerecognition.FacesFeedbackViewModel
import com.zentarix.client.ui.facerecognition.FacesSnackbarHelper

class FacesFeedbackSendFragment : Fragment() {

    companion object {
        /**
         * Goes up two levels to the input's container and, if its background is a
         * StateListDrawable, sets the focused or empty state so the matching item is drawn; a null
         * parent or any other background changes nothing.
         */
        fun setFocusHighlight(parent: View?, isFocused: Boolean) {
            (parent?.parent as? ViewGroup)?.run {
                (background as? StateListDrawable)?.state =
                    if (isFocused) intArrayOf(android.R.attr.state_focused)
                    else intArrayOf()
            }
        }

        @JvmStatic
        fun showNameErrorSnackbar(view: View) {
            FacesSnackbarHelper.show(
                view,
                R.string.faces_name_error,
                R.string.vError_btnOk
            )
        }

        @JvmStatic
        fun showPhoneErrorSnackbar(view: View) {
            FacesSnackbarHelper.show(
                view,
                R.string.faces_phone_error,
                R.string.vError_btnOk
            )
        }

        @JvmStatic
        fun showEmailErrorSnackbar(view: View) {
            FacesSnackbarHelper.show(
                view,
                R.string.faces_email_error,
                R.string.vError_btnOk
            )
        }

        @JvmStatic
        fun LinearLayout.setInputBackground(isError: Boolean) {
            background = if (isError) {
                ContextCompat.getDrawable(
                    context,
                    R.drawable.red_rounded_4dp_rectangle_stroke_2px
                )
            } else {
                ContextCompat.getDrawable(
                    context,
                    R.drawable.background_gray_accent
                )
            }
        }

        @JvmStatic
        fun View.focusListener(listener: View.OnFocusChangeListener) {
            onFocusChangeListener = listener
        }

        @JvmStatic
        fun EditText.floatSelectedStateOnTextChange(text: String?) {
            // Non-empty text turns the highlight on even without focus, and empty text leaves it
            // as it is; posting defers the change to the view's message queue.
            if (!text.isNullOrEmpty()) {
                post { setFocusHighlight(this, true) }
            }
        }

        @JvmStatic
        fun createFocusListener(): View.OnFocusChangeListener =
            View.OnFocusChangeListener { v, isFocused ->
                setFocusHighlight(v, isFocused)
            }
    }

    /**
     * Assigned after the observers are attached; the error observer uses it only inside a delayed
     * post, and view-lifecycle observers get values only once the view has started.
     */
    private lateinit var errorDialog: MaterialDialog

    private var _binding: FacesFeedbackSendBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    private val handler = Handler()

    private var destinationListener: NavController.OnDestinationChangedListener? = null

    /**
     * Scoped to the activity, so the form state outlives this view and is the instance any
     * fragment of that activity gets.
     */
    private val viewModel: FacesFeedbackViewModel by lazy {
        ViewModelProvider(activity as AppCompatActivity)
            .get(FacesFeedbackViewModel::class.java)
    }

    private val waitDialog: MaterialDialog by lazy {
        MaterialDialog.Builder(requireContext())
            .cancelable(false)
            .progress(true, 0)
            .content(R.string.faces_wait)
            .build()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FacesFeedbackSendBinding.inflate(inflater, container, false)

        binding.viewModel = viewModel
        binding.lifecycleOwner = viewLifecycleOwner

        binding.also {
            // Any editor action on the last field submits; returning false leaves the event
            // unconsumed.
            it.lastInput.setOnEditorActionListener { _, _, _ -> viewModel.send(); false }
        }

        // Null is ignored; true shows the progress dialog and false cancels it, each 30 ms after
        // the change.
        viewModel.state.loading.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                handler.postDelayed({
                    if (it) waitDialog.show() else waitDialog.cancel()
                }, 30)
            }
        })

        // A cleared error hides the retry dialog; a non-null error first cancels the progress
        // dialog so it does not remain over the retry dialog.
        viewModel.state.error.observe(viewLifecycleOwner, Observer {
            handler.postDelayed({
                when (it) {
                    null -> errorDialog.dismiss()
                    else -> {
                        waitDialog.cancel()
                        errorDialog.show()
                    }
                }
            }, 30)
        })

        // Only an explicit true navigates; null and false keep the form.
        viewModel.state.success.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                findNavController().navigate(
                    R.id.action_facesConnectionRequestScreen_to_facesFeedbackSendSuccessScreen
                )
            }
        })

        errorDialog = MaterialDialog.Builder(requireContext())
            .cancelable(false)
            .positiveText(R.string.faces_retry_send)
            .onPositive { _, _ -> viewModel.send() }
            .negativeText(R.string.vProgress_btnCancel)
            .onNegative { dialog, _ ->
                dialog.cancel()
                viewModel.cancelSend()
            }
            .content(R.string.faces_error_send)
            .build()

        // Navigation invokes this at registration with the current destination and then on each
        // change; any other destination, including the success screen, triggers onLeaveScreen.
        val listener = NavController.OnDestinationChangedListener { _, destination, _ ->
            if (destination.id != R.id.facesConnectionRequestScreen) {
                viewModel.onLeaveScreen()
            }
        }
        destinationListener = listener
        findNavController().addOnDestinationChangedListener(listener)

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        waitDialog.dismiss()
        errorDialog.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The navigation controller outlives this view, so without removal each recreated view
        // would add another listener calling onLeaveScreen.
        destinationListener?.let { findNavController().removeOnDestinationChangedListener(it) }
        destinationListener = null
        _binding = null
    }
}
