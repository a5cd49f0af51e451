/*
 * Shows EventsCommonFragment for one camera in a toolbar activity. newIntent puts the server id
 * and camera id into extras, and onCreate reads them back. onCreate inflates the container layout,
 * takes the toolbar title from the camera repository, and adds the fragment only on a first
 * creation.
 */
package com.zentarix.client.ui.events

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.commit
import app.camera.CameraId
import app.ui.binding.FragmentContainerBinding
import com.zentarix.client.ViewIds2
import com.zentarix.client.ui.ToolbarActivity
import com.zentarix.client.ui.events.fragments.EventsCommonFragment
import com.zentarix.client.widget.ToolbarHost

class EventsStandaloneActivity : ToolbarActivity(), ToolbarHost {

    companion object {
        @JvmStatic
        fun newIntent(context: Context, serverId: String, cameraId: Int): Intent {
            val intent = Intent(context, EventsStandaloneActivity::class.java)
            intent.putExtras(
                bundleOf(
                    "key_server" to serverId,
                    "key_camera" to cameraId
                )
            )
            return intent
        }
    }

    /**
     * Reading this before onCreate has inflated the binding throws, because binding is lateinit.
     */
    override val toolbar: Toolbar
        get() = binding.toolbar

    private lateinit var binding: FragmentContainerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Starting the activity without extras throws here. A missing camera extra reads as 0, and
        // a missing server extra reads as null.
        val extras = requireNotNull(intent.extras)
        val cameraId = extras.getInt("key_camera")
        val serverId = extras.getString("key_server")

        configureToolbar()

        val cameraFormatId = CameraId.Factory.format(serverId, cameraId)
        val camera = cameraRepository.getCameraValue(cameraFormatId)
        // The camera may be absent from the repository, which leaves the title null.
        toolbarTitle = camera?.name

        // After recreation, the fragment manager restores the fragment, so adding it again would
        // duplicate it.
        if (savedInstanceState == null) {
            val fragment = EventsCommonFragment.newInstance(serverId, cameraId)
            // commit(true) allows the commit even after the state has been saved.
            supportFragmentManager.commit(true) {
                setReorderingAllowed(true)
                add(ViewIds2.fragmentContainer, fragment)
            }
        }
    }
}
