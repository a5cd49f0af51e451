/*
 * Shows a sign-up screen that only toggles a view flipper between two children. It picks the child
 * from the submit state published by SignUpViewModel, and the retry button asks the same view
 * model to refresh. The view model must be obtained before the observer is registered, and the
 * observer writes only to the binding inflated in onCreateView.
 */
package com.zentarix.client.ui.signup.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ui.binding.FlipperStatesBinding
import com.zentarix.client.ui.signup.SignUpViewModel
import com.zentarix.client.ui.signup.SignUpViewModelFactory

class SignUpFormStartFragment : Fragment() {

    private lateinit var signUpViewModel: SignUpViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view model is scoped to this fragment through the factory, so the same instance is
        // returned across view recreation while the fragment lives.
        signUpViewModel = ViewModelProvider(this, SignUpViewModelFactory())
            .get(SignUpViewModel::class.java)
        val binding = FlipperStatesBinding.inflate(inflater, container, false)
        // Observing with viewLifecycleOwner ties updates to this view's lifetime, so a stale
        // binding is not written after the view is destroyed.
        signUpViewModel.submitStateLive.observe(viewLifecycleOwner, DisplayStateObserver(binding))
        binding.errorState.retryButton.setOnClickListener {
            signUpViewModel.refreshData()
        }
        return binding.root
    }

    private class DisplayStateObserver(
        private val binding: FlipperStatesBinding
    ) : (SignUpViewModel.SubmitState) -> Unit {

        override fun invoke(state: SignUpViewModel.SubmitState) {
            applyViewState(state)
        }

        private fun applyViewState(state: SignUpViewModel.SubmitState) {
            // The when is used as an expression, so it must cover every SubmitState. For example,
            // Blocked shows child 1, and any new state needs its own index here.
            binding.contentFlipper.displayedChild = when (state) {
                SignUpViewModel.SubmitState.Allowed -> 0
                SignUpViewModel.SubmitState.Blocked -> 1
            }
        }
    }

    companion object
}
