/*
 * Extends CameraRenameViewModel with one-shot navigation events. A nested factory gives each
 * instance the camera id and starting name, and the framework supplies the SavedStateHandle. Back,
 * dismiss and proceed all go through exit, which calls submitRename before emitting on eventFlow.
 */
package com.zentarix.client.ui.wizard.methods.qr

import android.os.Bundle

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner

import wizard.CameraRenameViewModel

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class CameraConnectedViewModel(
    handle: SavedStateHandle,
    cameraId: String,
    initialCameraName: String,
) : CameraRenameViewModel(handle, cameraId, initialCameraName) {

    class Factory(
        owner: SavedStateRegistryOwner,
        defaultArgs: Bundle?,
        private val cameraId: String,
        private val cameraName: String,
    ) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

        @Suppress("unchecked_cast")
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle,
        ): T = CameraConnectedViewModel(
            handle = handle,
            cameraId = cameraId,
            initialCameraName = cameraName
        ) as T
    }

    sealed class Event {

        object Back : Event()

        data class LiveFeed(
            val cameraId: String,
        ) : Event()
    }

    /**
     * With no replay or buffer, emit suspends until current collectors take the event, and an
     * event sent while nothing collects is lost.
     */
    private val events = MutableSharedFlow<Event>()
    val eventFlow: SharedFlow<Event> = events.asSharedFlow()

    fun onBackClick() = exit(Event.Back)

    fun onDismiss() = exit(Event.Back)

    fun onProceedToLiveVideo() = exit(Event.LiveFeed(cameraId))

    // Saves the entered name first, then tells the screen where to go.
    private fun exit(event: Event) {
        // Each call launches its own coroutine, so repeated taps rename and emit repeatedly; if
        // the scope is cancelled first, no event is sent.
        viewModelScope.launch {
            submitRename()
            events.emit(event)
        }
    }
}
