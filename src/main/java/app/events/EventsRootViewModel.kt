/*
 * Builds the events screen's tab bar state by combining the tabs allowed for the current user with
 * the selected tab. The selected tab lives in SavedStateHandle, so it survives process recreation.
 * selectTab writes that value, and the change reaches collectors through tabsState.
 */
package app.events

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import app.api.UserRepository
import com.zentarix.sdk.network.data.v5.user.isFacesEnabled
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.distinctUntilChanged
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class EventsRootViewModel(handle: SavedStateHandle) : ViewModel(), KoinComponent {

    data class TabsState(
        val availableTabs: List<EventTabType>,
        val selectedTab: EventTabType
    )

    /**
     * This must stay above availableTabs, because that initializer calls getUserApi while the
     * object is being constructed.
     */
    private val userApiLazy = inject<UserRepository>()

    // The faces tab is offered only to users that have faces enabled
    private val availableTabs: Flow<List<EventTabType>> = getUserApi().api5UserFlow.map { user ->
        buildList {
            add(EventTabType.COMMON)
            if (user.isFacesEnabled) {
                add(EventTabType.FACES)
            }
        }
    }.distinctUntilChanged()
    /**
     * Falls back to COMMON when the handle holds nothing under this key.
     */
    private val selectedTab = handle.getLiveData("key_starting_tab", EventTabType.COMMON)

    /**
     * Equal TabsState values are dropped, so a user update that leaves the faces flag unchanged
     * emits nothing new.
     */
    val tabsState: Flow<TabsState> = combine(
        availableTabs,
        selectedTab.asFlow(),
        ::TabsState
    ).distinctUntilChanged()

    fun selectTab(tab: EventTabType) {
        selectedTab.value = tab
    }

    private fun getUserApi() = userApiLazy.value
}
