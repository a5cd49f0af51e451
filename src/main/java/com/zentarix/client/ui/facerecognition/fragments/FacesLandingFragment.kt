/*
 * Shows the face-recognition landing screen as a single RecyclerView (the binding root) that lists
 * a title block, six illustrated points and a connection-request block. The adapter gets
 * onConnectClick as its button callback, which navigates to the connection request screen. An item
 * decoration adds spacing above every item except the first. The layout manager's scroll state is
 * saved in onSaveInstanceState under a fixed key and restored in onCreateView after the list is
 * laid out, and the binding exists only between onCreateView and onDestroyView.
 */
package com.zentarix.client.ui.facerecognition.fragments

import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.getoco.cloudclient.R
import com.zentarix.client.databinding.FacesLandingFragmentBinding
import com.zentarix.client.ui.facerecognition.landing.FacesLandingAdapter

/**
 * Обзорный фрагмент для распознавания лиц.
 */
class FacesLandingFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView so the fragment holds no views while its
     * view is gone.
     */
    private var binding: FacesLandingFragmentBinding? = null
    /**
     * Uses !!, so it throws if read before onCreateView or after onDestroyView.
     */
    private val requireBinding: FacesLandingFragmentBinding get() = binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FacesLandingFragmentBinding.inflate(inflater, container, false).apply {
            // The root view is the RecyclerView itself; the adapter gets a header block, the
            // points in display order, a footer block and a reference to onConnectClick.
            root.adapter = FacesLandingAdapter(
                FacesLandingAdapter.TextBlock(R.string.faces_recognition_landing_title, R.string.faces_recognition_landing_subtitle),
                listOf(
                    FacesLandingAdapter.Point(R.drawable.faces_pie_chart, R.string.faces_landing_first_point),
                    FacesLandingAdapter.Point(R.drawable.faces_landing_card_with_check, R.string.faces_landing_second_point),
                    FacesLandingAdapter.Point(R.drawable.faces_landing_clock, R.string.faces_landing_third_point),
                    FacesLandingAdapter.Point(R.drawable.faces_smile_on_a_stick, R.string.faces_landing_fourth_point),
                    FacesLandingAdapter.Point(R.drawable.faces_sad_hat, R.string.faces_landing_fifth_point),
                    FacesLandingAdapter.Point(R.drawable.faces_message, R.string.faces_landing_last_point)
                ),
                FacesLandingAdapter.TextBlock(
                    R.string.faces_landing_connection_request,
                    R.string.faces_landing_send_connection_request
                ),
                ::onConnectClick
            )

            root.addItemDecoration(
                object : RecyclerView.ItemDecoration() {
                    // getDimension returns pixels as a float and toInt truncates it; a value of
                    // 24.7 adds 24 to the top offset.
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        // Position 0 gets no offset, so the spacing appears only between items;
                        // NO_POSITION (-1) also differs from 0 and gets spacing.
                        if (parent.getChildAdapterPosition(view) != 0) {
                            outRect.top += resources.getDimension(R.dimen.faces_landing_adapter_spacing).toInt()
                        }
                    }
                }
            )
            // Must match the key written in onSaveInstanceState.
            val recyclerStateKey = "RECYCLER_SAVED_STATE"
            val savedList = savedInstanceState?.getParcelable<Parcelable>(recyclerStateKey)
            if (savedInstanceState != null) {
                // Позиция списка восстанавливается после его разметки
                root.post {
                    requireBinding.root.layoutManager!!.onRestoreInstanceState(savedList)
                }
            }
        }
        // Returns the RecyclerView as the fragment's view.
        return requireBinding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val recyclerStateKey = "RECYCLER_SAVED_STATE"
        // Null-safe chain: onSaveInstanceState can run after onDestroyView, when binding is null,
        // and then no list state is stored.
        val layoutManager = binding?.root?.layoutManager
        val savedState: Parcelable? = layoutManager?.onSaveInstanceState()

        // The key is written only when the layout manager produced a state, so readers may find it
        // absent.
        if (savedState != null) {
            outState.putParcelable(recyclerStateKey, savedState)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super, and only the fragment's reference to the views is dropped.
        binding = null
    }

    private fun onConnectClick() {
        // Needs this fragment to sit inside a NavController graph that defines this action.
        findNavController().navigate(R.id.action_facesLandingFirstScreen_to_facesConnectionRequestScreen)
    }

}
