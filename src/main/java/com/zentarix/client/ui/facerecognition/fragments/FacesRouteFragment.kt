/*
 * Routes the user from a placeholder destination to either the face event list or the landing
 * screen. It observes two sources with the view lifecycle: the auth host's after-login LiveData
 * and the recent-rows flow of JalnoTroDatabase's DAO. Each emission, whatever its value, calls
 * navigateToNextScreen. That method acts only while the current destination is still this
 * fragment, so the first emission navigates and later ones do nothing.
 */
package com.zentarix.client.ui.facerecognition.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.asLiveData
import androidx.navigation.fragment.findNavController
import com.getoco.cloudclient.R
import com.zentarix.client.databinding.FacesRouteFragmentBinding
import com.zentarix.client.domain.account.AuthPopupsHost
import com.zentarix.client.ui.facerecognition.repository.local.JalnoTroDatabase
import com.zentarix.client.ui.facerecognition.repository.local.observeRecent
import com.zentarix.client.utility.settings.FacesSettings
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

/**
 * Обобщающий фрагмент для распознавания лиц.
 * Определяет, какой экран показать: [FacesLandingFragment] или список событий.
 */
class FacesRouteFragment : Fragment() {

    /**
     * Injected lazily by Koin; isConnected() is read anew on every navigation decision.
     */
    private val settings: FacesSettings by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Resolved from Koin each time the view is created.
        val authPopupsHost: AuthPopupsHost = get()
        val eventNotificationsDatabase: JalnoTroDatabase = get()

        return FacesRouteFragmentBinding.inflate(inflater, container, false).apply {
            // Lets data binding expressions on popupHost update with this fragment's view lifecycle.
            lifecycleOwner = viewLifecycleOwner
            // Supplies the popupHost variable used by the layout's data binding expressions.
            this.popupHost = authPopupsHost
        }.also {
            // LiveData replays its current value when observed, so navigation can happen at once
            // if login data is already present; the value itself is ignored.
            authPopupsHost.afterLoginDataLiveData.liveData.observe(viewLifecycleOwner) {
                navigateToNextScreen()
            }
            // asLiveData collects the flow only while the view lifecycle is active; each emission
            // triggers the same routing check.
            eventNotificationsDatabase.jalnoTroDao().observeRecent().asLiveData().observe(viewLifecycleOwner) {
                navigateToNextScreen()
            }
        }.root
    }

    private fun navigateToNextScreen() {
        // A null current destination yields a null id, which fails the check below, so nothing
        // happens.
        val currentDestinationName = findNavController().currentDestination?.id
        // Without this guard, a second emission would try the action again from the new
        // destination, and NavController rejects an action unknown there with
        // IllegalArgumentException.
        if (currentDestinationName == R.id.facesRouteFragment) {
            if (settings.isConnected()) {
                findNavController()
                    .navigate(R.id.action_facesRouteFragment_to_facesEventListFragment)
            } else {
                findNavController().navigate(R.id.action_facesRouteFragment_to_facesLandingFirstScreen)
            }
        }
    }
}
