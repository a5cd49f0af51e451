/*
 * Hosts the camera screen: inflates its binding, sets up a toolbar with back navigation and a
 * display-mode menu, and swaps the child content between CamerasFragment and GroupsFragment as the
 * view model's display-mode state changes. Menu clicks call selectDisplayMode on the view model,
 * whose state flow then drives updateDisplayModeState to toggle the menu items and replace the
 * child. The binding exists only between onCreateView and onDestroyView. Menu-provider calls are
 * delegated to the toolbar.
 */
package com.zentarix.client.ui.cameras

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import com.zentarix.client.R
import com.zentarix.client.ui.PromptPreferences
import com.zentarix.client.ui.groups.GroupsFragment
import com.zentarix.client.utility.ActivityUtils
import com.zentarix.client.widget.ToolbarHost
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.zentarix.feature.banner.data.BannerManager
import databinding.RootCamerasBinding
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.navigation.Callback as Triggerable

class RootCamerasFragment : Fragment(), ToolbarHost, Triggerable {

    /**
     * Non-null only while the view exists, so the fragment holds no views after they are
     * destroyed.
     */
    private var binding: RootCamerasBinding? = null

    /**
     * Resolved from Koin on first access, synchronized so concurrent first reads share one
     * instance.
     */
    private val bannerManager: BannerManager by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED,
        BannerManagerProvider(this, null, null)
    )

    /**
     * Scoped to the fragment rather than its view, so the selected mode outlives view recreation.
     */
    private val viewModel: CamerasDisplayModeViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        binding = RootCamerasBinding.inflate(inflater, container, false)
        return binding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Any binding() call after this throws until onCreateView runs again.
        binding = null
    }

    // Forwards the trigger to the currently shown child screen.
    override fun onTrigger() {
        // R.id.content is the container filled by updateDisplayModeState; nothing happens if it is
        // empty or the child is not Triggerable.
        val fragment = childFragmentManager.findFragmentById(R.id.content)
        if (fragment is Triggerable) {
            fragment.onTrigger()
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super<Fragment>.onViewCreated(view, bundle)
        ActivityUtils.applyWindowSettings(requireActivity())
        ActivityUtils.applyScreenSettings(requireActivity())
        // Must precede collection: updateDisplayModeState looks up menu items, and before
        // inflateMenu findItem returns null and setting isVisible throws.
        setupToolbar()
        // Collection pauses below STARTED and is cancelled with the view lifecycle scope, so no
        // update reaches a destroyed binding.
        viewModel
            .displayModeState
            .flowWithLifecycle(lifecycle = viewLifecycleOwner.lifecycle)
            .onEach(::updateDisplayModeState)
            .launchIn(scope = viewLifecycleOwner.lifecycleScope)
        binding().banner.setBannerManager(bannerManager, BannerManager.Mode.AUTHORIZED)
        // Runs on every view creation, not only the first.
        PromptPreferences(requireContext()).markDontShowAgain()
    }

    /**
     * Throws NullPointerException when called outside the view lifecycle.
     */
    private fun binding(): RootCamerasBinding = binding!!

    private fun setupToolbar() {
        with(menuHostToolbar) {
            setNavigationOnClickListener {
                requireActivity().onBackPressed()
            }
            inflateMenu(R.menu.cameras_menu)
            setOnMenuItemClickListener(::onMenuItemClick)
        }
    }

    /**
     * Returns true for the two mode items to mark the click consumed; other ids return false so
     * other handlers can take them.
     */
    private fun onMenuItemClick(item: MenuItem): Boolean = when (item.itemId) {
        R.id.action_camera_mode -> {
            viewModel.selectDisplayMode(CamerasDisplayMode.CAMERAS)
            true
        }

        R.id.action_groups_mode -> {
            viewModel.selectDisplayMode(CamerasDisplayMode.GROUPS)
            true
        }

        else -> false
    }

    private fun updateDisplayModeState(state: CamerasDisplayModeViewModel.DisplayModeState) {
        val toolbar = menuHostToolbar
        // With selection available, both modes available and CAMERAS selected, the camera item is
        // hidden and the groups item shown.
        toolbar.menu.findItem(R.id.action_camera_mode).isVisible = isModeAvailable(state, CamerasDisplayMode.CAMERAS)
        toolbar.menu.findItem(R.id.action_groups_mode).isVisible = isModeAvailable(state, CamerasDisplayMode.GROUPS)
        val fragmentClass = when (state.selectedDisplayMode) {
            CamerasDisplayMode.CAMERAS -> CamerasFragment::class.java
            CamerasDisplayMode.GROUPS -> GroupsFragment::class.java
        }
        // Skipping when the current child already has the target class keeps repeated emissions of
        // the same mode from recreating it and losing its state.
        if (childFragmentManager.findFragmentById(R.id.content)?.javaClass == fragmentClass) return
        childFragmentManager.commit {
            // Replacing by class with null arguments lets the FragmentManager instantiate the
            // child itself.
            replace(R.id.content, fragmentClass, null)
            setReorderingAllowed(true)
        }
    }

    private fun isModeAvailable(state: CamerasDisplayModeViewModel.DisplayModeState, target: CamerasDisplayMode): Boolean =
        state.isSelectionAvailable && target in state.availableDisplayModes && state.selectedDisplayMode !== target

    override val toolbar: MaterialToolbar
        get() = binding().toolbar

    private val menuHostToolbar: MaterialToolbar
        get() = toolbar

    // Menu providers go to the toolbar, which hosts the menu itself.
    override fun addMenuProvider(provider: MenuProvider) = toolbar.addMenuProvider(provider)

    override fun addMenuProvider(provider: MenuProvider, owner: LifecycleOwner) = toolbar.addMenuProvider(provider, owner)

    override fun addMenuProvider(provider: MenuProvider, owner: LifecycleOwner, state: Lifecycle.State) =
        toolbar.addMenuProvider(provider, owner, state)

    override fun removeMenuProvider(provider: MenuProvider) = toolbar.removeMenuProvider(provider)

    override fun invalidateMenu() = toolbar.invalidateMenu()
}
