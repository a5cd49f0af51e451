package app.ui.common

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.NetworkCallState

/**
 * Base class that holds progress, value, error and state LiveData of an asynchronous request.
 */
abstract class AsyncLiveData<T> {
    /**
     * The mutable holders: subclasses write them; the screens that drive a request themselves
     * (Java ones through getValueData() and the like) observe them directly.
     */
    val progressData = MutableLiveData<Boolean>()
    val valueData = MutableLiveData<T>()
    val errorData = MutableLiveData<NetworkError>()
    val stateData = MutableLiveData<NetworkCallState<T>>()

    // Read as properties by Kotlin callers and through the getters below by the others.
    val progress: LiveData<Boolean> @JvmName("progressLiveData") get() = progressData
    val value: LiveData<T> @JvmName("valueLiveData") get() = valueData
    val error: LiveData<NetworkError> @JvmName("errorLiveData") get() = errorData
    /**
     * Open so subclasses can supply another state source; toString reads it through this getter so
     * overrides show up.
     */
    open fun getState() : LiveData<NetworkCallState<T>> = stateData


    override fun toString(): String {
        return "AsyncLiveData:" +
                "isInProgress = ${isInProgress()}, " +
                "error = ${errorData.value}, " +
                "value = ${value.value}," +
                "state = ${getState().value}"
    }

    //region getters
    fun getError(): LiveData<NetworkError> = error
    fun getValue(): LiveData<T> = value
    fun getProgress(): LiveData<Boolean> = progress
    /** The value LiveData under the names its callers read it by. */
    val liveData: LiveData<T> get() = value
    /** The value, under the name readers of a readiness flag use. */
    val ready: LiveData<T> get() = value
    fun liveData(): LiveData<T> = value

    //endregion
}
