/*
 * Exposes the notification list to the UI as a state flow. From construction until the ViewModel
 * is cleared it collects the DAO's observeRecent stream and turns each emitted list into Loaded or
 * Empty; the state stays Loading until the first emission. Single entries are fetched on demand
 * through getNotification.
 */
package app.ui.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zentarix.client.ui.facerecognition.repository.local.JalnoTro
import com.zentarix.client.ui.facerecognition.repository.local.JalnoTroDatabase
import com.zentarix.client.ui.facerecognition.repository.local.observeRecent

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class NotificationsViewModel : ViewModel(), KoinComponent {
    /**
     * Koin's inject is lazy, but the next field reads it during construction, so the database is
     * resolved when the ViewModel is created.
     */
    private val database: JalnoTroDatabase by inject()

    private val repository = database.jalnoTroDao()

    private val state = MutableStateFlow<NotificationsState>(NotificationsState.Loading)

    init {
        repository.observeRecent()
            .onEach(::emitNewState)
            .launchIn(viewModelScope)
    }

    fun getState(): StateFlow<NotificationsState> = state.asStateFlow()

    /**
     * For example, an empty list gives Empty and a list of three entries gives Loaded holding
     * those three.
     */
    private fun emitNewState(notifications: List<JalnoTro>) {
        state.value =
            if (notifications.isNotEmpty()) {
                NotificationsState.Loaded(notifications)
            } else {
                NotificationsState.Empty
            }
    }

    suspend fun getNotification(notificationId: String): JalnoTro? {
        return repository.findById(notificationId)
    }

    sealed class NotificationsState {
        object Loading : NotificationsState()
        data class Loaded(val data: List<JalnoTro>) : NotificationsState()
        object Empty : NotificationsState()
    }
}
