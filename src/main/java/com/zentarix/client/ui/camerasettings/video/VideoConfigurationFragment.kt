/*
 * Hosts the video configuration Compose screen in a fragment and gives it a view model tied to the
 * camera read from the camera context manager.
 */
package com.zentarix.client.ui.camerasettings.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.zentarix.client.common.ui.theme.ZentarixTheme
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.CameraContextManager
import org.koin.android.ext.android.inject

class VideoConfigurationFragment : Fragment() {

    private val cameraContextManager: CameraContextManager by inject()

    /**
     * The factory runs on first access of viewModel, which here happens during composition, and
     * only then reads the camera id stored under this class's simple name.
     */
    private val viewModel: VideoConfigurationViewModel by viewModels {
        VideoConfigurationViewModel.CameraIdFactory(cameraContextManager.getCameraContext(javaClass.simpleName).cameraId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppUtils.ScreenOrientation.forceLandscape(requireActivity())
        AppUtils.ScreenOrientation.forcePortrait(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView = ComposeView(requireContext()).apply {
        // Ties disposal of the composition to the view tree lifecycle, so it ends when the
        // fragment's view is destroyed even if the fragment stays on the back stack.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

        setContent {
            ZentarixTheme {
                VideoConfigurationScreen(
                    viewModel = viewModel
                )
            }
        }
    }
}
