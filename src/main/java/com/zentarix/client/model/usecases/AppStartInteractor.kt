/*
 * Contract for retrying app startup and observing readiness asynchronously.
 */
package com.zentarix.client.model.usecases

import app.ui.common.AsyncLiveData

interface AppStartInteractor {
    fun requestRetry()
    fun isAppReady(): AsyncLiveData<Boolean>
}
