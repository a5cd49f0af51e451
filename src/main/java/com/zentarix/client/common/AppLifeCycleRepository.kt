package com.zentarix.client.common

import androidx.lifecycle.LiveData

/** Read side of the application state: observed to run work only while the app is in the foreground. */
interface AppLifeCycleRepository {
    val appStateLiveData: LiveData<AppState>
}
