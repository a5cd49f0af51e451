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
     * Mutable holders stay private. Subclasses write through the protected getters, while other
     * code sees read-only LiveData.
     */
    private val progressData = MutableLiveData<Boolean>()
    private val valueData = MutableLiveData<T>()
    private val errorData = MutableLiveData<NetworkError>()
    private val stateData = MutableLiveData<NetworkCallState<T>>()

    private val progress: LiveData<Boolean> = progressData
    private val value: LiveData<T> = valueData
    private val error: LiveData<NetworkError> = errorData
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

    protected fun getErrorData(): MutableLiveData<NetworkError> = errorData
    protected fun getProgressData(): MutableLiveData<Boolean> = progressData
    protected fun getValueData(): MutableLiveData<T> = valueData
    protected fun getStateData(): MutableLiveData<NetworkCallState<T>> = stateData
    //endregion
}
