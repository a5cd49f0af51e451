/*
 * Hosts a Compose screen inside a fragment. The view is a ComposeView whose content is
 * ScannerHelperScreen, wrapped in ZentarixTheme and given the scanFormat navigation argument.
 */
package com.zentarix.client.ui.wizard.barcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.zentarix.client.common.ui.theme.ZentarixTheme

/**
 * Shows how to find and scan the sticker of the given scan format (ScannerHelperScreen).
 */
class ScannerHelperFragment : Fragment() {

    private val args: ScannerHelperFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        // Ties disposal of the composition to the fragment's view lifecycle rather than the
        // fragment's own, so the composition is built again whenever the view is recreated.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            ZentarixTheme {
                ScannerHelperScreen(args.scanFormat)
            }
        }
    }
}
