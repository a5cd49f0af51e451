/*
 * Feeds a ViewPager2 with one fragment per entry of the current tab list. setAvailableTabs swaps
 * the list and dispatches DiffUtil updates so that pages are inserted, removed or moved instead of
 * rebuilt. getFragment finds an already created page through the host's child fragment manager.
 */
package app.events

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zentarix.client.ui.events.fragments.EventsCommonFragment
import com.zentarix.client.ui.facerecognition.fragments.FaceEventsListFragment

class EventTabsAdapter(
    fragment: Fragment
) : FragmentStateAdapter(fragment) {

    private val childFragmentManager = fragment.childFragmentManager

    private var tabs: List<EventTabType> = emptyList()

    override fun createFragment(position: Int): Fragment {
        return when (getTab(position)) {
            EventTabType.COMMON -> EventsCommonFragment.newInstance()
            EventTabType.FACES -> FaceEventsListFragment.newInstance()
        }
    }

    fun setAvailableTabs(availableTabs: List<EventTabType>) {
        // Equal lists need no diff, so nothing is dispatched.
        if (tabs == availableTabs) {
            return
        }
        val diffCallback = TabsDiffCallback(
            oldList = tabs,
            newList = availableTabs
        )
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        // The list must be replaced before dispatching, so the adapter already reports the new
        // size and tabs while the updates are applied.
        tabs = availableTabs
        diffResult.dispatchUpdatesTo(this)
    }

    fun getFragment(position: Int): Fragment? {
        // FragmentStateAdapter tags each page fragment as f plus its item id; this returns null if
        // that page has not been created yet.
        return childFragmentManager.findFragmentByTag("f${getItemId(position)}")
    }

    override fun getItemCount(): Int = tabs.size

    fun getTab(position: Int): EventTabType = tabs[position]

    private class TabsDiffCallback(
        private val oldList: List<EventTabType>,
        private val newList: List<EventTabType>,
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        /**
         * Enum entries carry no data, so matching items are always equal in content.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return true
        }
    }
}
