/*
 * Shows banners from a banner manager's stream, one coroutine per banner in list order. Each
 * emitted list is reconciled with the running jobs: jobs matching the longest common id prefix are
 * kept, and the rest are cancelled and relaunched. Each job keeps the composition's context on its
 * banner while it shows.
 */
package com.zentarix.feature.banner.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import com.zentarix.feature.banner.data.Banner
import com.zentarix.feature.banner.data.BannerManager
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Counts the leading positions where both lists hold equal elements; for example, [b, a, c]
 * against [b, d] gives 1.
 */
private fun <T> getCommonPrefixSize(first: List<T>, second: List<T>): Int {
    var i = 0
    val min = minOf(first.size, second.size)
    while (i < min && first[i] == second[i]) {
        i++
    }
    return i
}

@Composable
internal fun rememberUpdatedBannerHostState(bannerManager: BannerManager, bannerManagerMode: BannerManager.Mode): BannerHostState {
    val state = rememberBannerHostState(false)
    val context = LocalContext.current
    LaunchedEffect(bannerManager, bannerManagerMode, state) {
        val bannerJobs = ArrayList<BannerJob>()
        bannerManager.getBanners(bannerManagerMode).collect { bannerList ->
            var sortedBannerList = bannerList
            // The first job is treated as the current banner, and moving it to the front of the
            // new list lets it pass the prefix check instead of restarting.
            val currentBannerId = bannerJobs.firstOrNull()?.id
            if (currentBannerId != null) {
                sortedBannerList = sortedBannerList.withCurrentBannerFirst(currentBannerId)
            }
            val newBannerIds = sortedBannerList.map { it.id }
            val currentBannerIds = bannerJobs.map { it.id }
            val commonPrefixSize = getCommonPrefixSize(newBannerIds, currentBannerIds)
            // Jobs past the shared prefix are cancelled newest first; for example, new ids [b, a,
            // c] against jobs [b, d] cancel d and launch a and c.
            bannerJobs
                .drop(commonPrefixSize)
                .asReversed()
                .forEach { it.job.cancel() }
            
            sortedBannerList.drop(commonPrefixSize).forEach { banner ->
                val job = launch {
                    state.showBannerWithContext(banner, context)
                }
                bannerJobs.add(BannerJob(banner.id, job))
                // Forget the job once it finishes or gets cancelled.
                job.invokeOnCompletion {
                    bannerJobs.removeAll { it.job == job }
                }
            }
        }
    }
    return state
}

private suspend fun BannerHostState.showBannerWithContext(banner: Banner, context: Context) {
    banner.setContext(context)
    try {
        // coroutineScope waits for the action and link coroutines launched below, so resetContext
        // runs only after they finish.
        coroutineScope {
            showBanner(
                banner.message,
                banner.color,
                banner.iconType,
                banner.actionLabel,
                { dismissable -> launch { banner.performAction(dismissable) } },
                { dismissable, link -> launch { banner.handleLink(dismissable, link) } },
            )
            banner.onDismissed()
        }
    } finally {
        banner.resetContext()
    }
}

private fun List<Banner>.withCurrentBannerFirst(currentBannerId: String): List<Banner> {
    val i = indexOfFirst { banner -> banner.id == currentBannerId }
    // -1 means the id is absent and 0 means it is already first, so the list is returned
    // unchanged; otherwise [a, b, c] with current b becomes [b, a, c].
    if (i <= 0) {
        return this
    }
    return buildList(this@withCurrentBannerFirst.size) {
        add(this@withCurrentBannerFirst[i])
        for (j in this@withCurrentBannerFirst.indices) {
            if (j != i) {
                add(this@withCurrentBannerFirst[j])
            }
        }
    }
}
