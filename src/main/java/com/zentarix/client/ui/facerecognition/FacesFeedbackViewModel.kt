package com.zentarix.client.ui.facerecognition

import android.util.Patterns
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ext2.rethrowIfCancelled
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.UserFeedback
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The face-recognition connection request form: the contact the user leaves (name, phone, e-mail)
 * goes to the cloud as a user feedback. The screen observes [state].
 */
class FacesFeedbackViewModel : ViewModel() {

    val name = MutableLiveData("")
    val phone = MutableLiveData("")
    val email = MutableLiveData("")

    /** Which field failed the last check; cleared when a send starts. */
    val nameError = MutableLiveData(false)
    val phoneError = MutableLiveData(false)
    val emailError = MutableLiveData(false)

    class State {
        val loading = MutableLiveData(false)
        /** The failure of the last send; null while there is none. */
        val error = MutableLiveData<NetworkError?>()
        val success = MutableLiveData(false)
    }

    val state = State()

    private var sendJob: Job? = null

    /** Checks the fields and, when they are valid and no send is running, sends the request. */
    fun send() {
        if (sendJob?.isActive == true) return
        val name = name.value.orEmpty().trim()
        val phone = phone.value.orEmpty().trim()
        val email = email.value.orEmpty().trim()
        nameError.value = name.isEmpty()
        // A phone number needs at least 5 digits; other characters (+, spaces, dashes) are allowed.
        phoneError.value = phone.count { it.isDigit() } < 5
        emailError.value = !Patterns.EMAIL_ADDRESS.matcher(email).matches()
        if (nameError.value == true || phoneError.value == true || emailError.value == true) return

        val api = createZentarixNetworkSdk().api5Service
        state.error.value = null
        state.loading.value = true
        sendJob = viewModelScope.launch {
            try {
                checkNotNull(api) { "not signed in" }
                    .sendFeedback(
                        UserFeedback(
                            text = "Face recognition connection request\nName: $name\nPhone: $phone",
                            email = email,
                            subject = SUBJECT,
                        )
                    )
                    .executeAsync()
                state.success.value = true
            } catch (e: Exception) {
                e.rethrowIfCancelled()
                state.error.value = e as? NetworkError ?: ExceptionError(e)
            } finally {
                state.loading.value = false
            }
        }
    }

    /** Drops a running send and the error it left. */
    fun cancelSend() {
        sendJob?.cancel()
        sendJob = null
        state.loading.value = false
        state.error.value = null
    }

    /** The screen was left: a finished request is not reported again when it opens anew. */
    fun onLeaveScreen() {
        cancelSend()
        state.success.value = false
    }

    companion object {
        const val SUBJECT = "face_recognition_request"
    }
}
