/*
 * Groups camera id, app version, prompt flag and analytics event for managing the plan.
 */
package com.zentarix.client.ui.archiverecording

import app.weblinks.WebLinkBuilder

data class ManagePlanData(
    val cameraId: String,
    val forceNoPrompt: Boolean,
    val appVersion: String,
    val sourceEvent: WebLinkBuilder.AnalyticsEvent,
)
