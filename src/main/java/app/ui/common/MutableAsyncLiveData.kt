/*
 * Exposes the base class's holders as MutableLiveData under several aliases and adds setters, so
 * owners of a request can publish progress, values and errors that AsyncLiveData readers observe.
 * Every alias returns the same holder instance.
 */
package app.ui.common

import androidx.lifecycle.MutableLiveData
import com.zentarix.sdk.network.data.error.NetworkError

/**
 * [AsyncLiveData] that implements [getValue], [getError], [getProgress] as MutableLiveData
 */
open class MutableAsyncLiveData<T> : AsyncLiveData<T>() {
    val progressMutable @JvmName("progressMutableData") get() = progressData
    val errorMutable @JvmName("errorMutableData") get() = errorData
    val valueMutable @JvmName("valueMutableData") get() = valueData
    private val stateMutable = stateData

    /** The same holders under the names other callers read them by. */
    val mutableProgress: MutableLiveData<Boolean> get() = progressData
    val mutableError: MutableLiveData<NetworkError> get() = errorData
    val mutableValue: MutableLiveData<T> get() = valueData

    fun getErrorMutable(): MutableLiveData<NetworkError> = errorMutable

    fun getProgressMutable(): MutableLiveData<Boolean> = progressMutable

    fun getValueMutable(): MutableLiveData<T> = valueMutable

    /**
     * Each setter uses LiveData.setValue, so it must run on the main thread and notifies active
     * observers synchronously.
     */
    fun setProgress(value: Boolean) {
        progressMutable.value = value
    }

    fun setValue(value: T) {
        valueMutable.value = value
    }

    /**
     * Null clears the error; hasError then reports false.
     */
    fun setError(value: NetworkError?) {
        errorMutable.value = value
    }
}
