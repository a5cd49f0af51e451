/*
 * Shows the success screen after feedback is sent and sends both its button and the system back
 * press to the first landing screen.
 */
package com.zentarix.client.ui.facerecognition.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.getoco.cloudclient.R
import com.zentarix.client.databinding.FacesLandingSuccessBinding

class FacesFeedbackSendSuccessFragment : Fragment() {

    private fun openLandingScreen() {
        findNavController().navigate(
            R.id.action_facesFeedbackSendSuccessScreen_to_facesLandingFirstScreen
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return FacesLandingSuccessBinding
            .inflate(inflater, container, false)
            .apply {
                button.setOnClickListener {
                    openLandingScreen()
                }

                // Tied to the view lifecycle, so it goes away with the view; while active it
                // replaces the default back behaviour, so back does not return to the sent form.
                requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
                    openLandingScreen()
                }
            }
            .root
    }
}
