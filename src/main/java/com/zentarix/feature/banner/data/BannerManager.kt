/*
 * Builds a per-mode, priority-ordered banner list by merging cloud banners with custom banners
 * added at High or Low priority. onCloudInfoReceived sets READY and starts a 30-second polling
 * loop, and fetchBanners suspends until READY, so a loop started earlier by a mode change just
 * waits. Changing mode cancels the loop, drops cached cloud banners and read ids, then restarts
 * polling. Banners marked read are hidden locally and, in AUTHORIZED mode, reported to the
 * repository.
 */
package com.zentarix.feature.banner.data

import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

class BannerManager(
    private val repository: BannerRepository,
    private val coroutineScope: CoroutineScope,
) {
    enum class Mode {
        STATIC,
        AUTHORIZED,
    }

    enum class State {
        AWAIT_CLOUD_INFO,
        READY
    }

    sealed class CustomBannerPriority {
        abstract val level: Int
        /**
         * Both priorities default to Int.MAX_VALUE, and getBanners sorts ascending by level within
         * each group, so High(1) comes before High(5), which comes before High().
         */
        data class High(override val level: Int = Int.MAX_VALUE) : CustomBannerPriority()
        data class Low(override val level: Int = Int.MAX_VALUE) : CustomBannerPriority()
    }

    private val _currentState = MutableStateFlow(State.AWAIT_CLOUD_INFO)

    /** Текущее состояние менеджера*/
    val currentState: StateFlow<State> = _currentState.asStateFlow()

    /** Текущий режим менеджера. Изменение mode приводит к сбросу кеша баннеров*/
    var mode: Mode = Mode.STATIC
        set(value) {
            // Assigning the current mode returns here, so polling and the caches are left
            // untouched.
            if (field == value) return
            updateJob?.cancel()
            field = value
            // Stale banners from the previous mode are cleared before the restarted loop fetches
            // the new mode's list.
            cloudBanners.value = emptyList()
            readCloudBannerIds.clear() // Clear read IDs when mode changes
            startPeriodicUpdates()
        }

    private var updateJob: Job? = null

    private val readCloudBannerIds = mutableSetOf<String>()
    private val cloudBanners = MutableStateFlow<List<Banner>>(emptyList())
    private val customBannerInfos = MutableStateFlow<List<CustomBannerInfo>>(emptyList())

    /** Сообщить менеджеру, что из облака получена информация о состоянии системы*/
    fun onCloudInfoReceived() {
        _currentState.value = State.READY
        startPeriodicUpdates()
    }

    /**
     *  Получить доступные на текущий [mode] баннеры в порядке приоритета:
     *  - [CustomBannerPriority.High] баннеры
     *  - баннеры, полученные из облака
     *  - [CustomBannerPriority.Low] баннеры
     * */
    fun getBanners(mode: Mode): Flow<List<Banner>> =
        combine(cloudBanners, customBannerInfos) { cloudBanners, customBannerInfos ->
            if (mode != this.mode)
                // this.mode is read only when one of the two flows emits; it is not itself
                // observed.
                return@combine emptyList()
            customBannerInfos
                .filter { it.mode == this.mode && it.priority is CustomBannerPriority.High }
                .sortedBy { it.priority.level }
                .map { it.banner } +
                    cloudBanners
                        .filterNot { bannerModel ->
                            bannerModel.id in readCloudBannerIds
                        } +
                    customBannerInfos
                        .filter { it.mode == this.mode && it.priority is CustomBannerPriority.Low }
                        .sortedBy { it.priority.level }
                        .map { it.banner }
        }
            .distinctUntilChanged()

    /** Добавить кастомный баннер в определенном [mode] и с [priority]. Если баннер с таким id
     * уже существует, то он будет перезаписан*/
    fun addCustomBanner(
        mode: Mode,
        priority: CustomBannerPriority,
        banner: Banner,
    ) {
        // Removing any entry with the same id before appending keeps ids unique. Because sortedBy
        // is stable, a re-added banner falls after others with the same level.
        customBannerInfos.update {
            it.filterNot { it.banner.id == banner.id } + CustomBannerInfo(mode, priority, banner)
        }
    }

    /** Удалить кастомный баннер с id [bannerId]*/
    fun removeCustomBanner(bannerId: String) {
        customBannerInfos.update { list ->
            list.filterNot { it.banner.id == bannerId }
        }
    }

    private suspend fun fetchBanners() {
        // Только если системка готова to receive banners
        currentState.first { it == State.READY }
        val banners = when (mode) {
            Mode.STATIC -> repository.getStaticBanners()
            Mode.AUTHORIZED -> repository.getUserBanners()
        }
        // The whole list is replaced on each fetch. Ids already marked read are filtered out in
        // getBanners, so a re-fetched read banner stays hidden.
        cloudBanners.value = banners.map { CloudBanner(this, it) }
    }

    private inline fun <reified P : CustomBannerPriority> getBannersForPriority(list: List<CustomBannerInfo>): List<Banner> =
        list.filter { it.mode == mode && it.priority is P }
            .sortedBy { it.priority.level }
            .map { it.banner }

    private fun startPeriodicUpdates() {
        // Cancelling first keeps at most one polling loop per manager.
        updateJob?.cancel()
        updateJob = coroutineScope.launch(Dispatchers.Default) {
            while (isActive) {
                try {
                    fetchBanners()
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so cancelling updateJob ends the loop. Any other
                    // exception is swallowed, and the fetch is retried after the delay.
                    throw e
                } catch (e: Exception) {
                    // Ignore errors and continue trying
                }
                // The 30-second wait follows every attempt, including failed ones.
                delay(30.toDuration(DurationUnit.SECONDS))
            }
        }
    }

    internal fun markCloudBannerRead(bannerId: String) {
        // The id is remembered so later fetches keep hiding it. The set is cleared only when the
        // mode changes.
        readCloudBannerIds.add(bannerId)
        cloudBanners.update { list -> list.filterNot { it.id == bannerId } }

        // Notify server about read banner
        if (mode == Mode.AUTHORIZED) {
            // The server report runs on its own and its failures are ignored. The local list has
            // already been updated either way.
            coroutineScope.launch(Dispatchers.Default) {
                try {
                    repository.markBannerRead(bannerId)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Ignore errors
                }
            }
        }
    }

    /**
     * Pairs a custom banner with its target mode and priority. getBanners only shows entries whose
     * mode matches the current one.
     */
    private class CustomBannerInfo(
        val mode: Mode,
        val priority: CustomBannerPriority,
        val banner: Banner,
    )
}
