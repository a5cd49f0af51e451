package com.zentarix.client.model.data

import com.zentarix.client.common.AppLifeCycleRepository
import com.zentarix.client.common.AppState

/** The application state with its writer, the activity lifecycle tracker. */
interface MutableAppLifeCycleRepository : AppLifeCycleRepository {
    fun setAppState(state: AppState)
}
