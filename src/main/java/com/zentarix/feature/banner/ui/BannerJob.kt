/*
 * Holds a coroutine Job together with a string id.
 */
package com.zentarix.feature.banner.ui

import kotlinx.coroutines.Job

internal class BannerJob(
    val id: String,
    val job: Job
)
