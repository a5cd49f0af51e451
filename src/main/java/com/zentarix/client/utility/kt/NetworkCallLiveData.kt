package com.zentarix.client.utility.kt

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import app.ui.common.AsyncLiveData

import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.zentarix.sdk.network.networkcall.adopt
import com.zentarix.sdk.network.networkcall.postError
import com.zentarix.sdk.network.networkcall.postPrepared
import com.zentarix.sdk.network.networkcall.postValue

/**
 * [AsyncLiveData], публикующий в свои [LiveData] каждое [NetworkCallState], пришедшее во внутренний [CallStatusListener].
 *
 * Примечание. Будьте осторожны, используя полученный [CallStatusListener] явно! Поддерживая его актуальность, вы
 * должны учитывать возможность наличия активных подписок [Observer]'ов.
 */
open class NetworkCallLiveData<T> : AsyncLiveData<T>() {

  /**
   * Every state reaches stateData; progress stays true until the state is completed. Prepared
   * changes only state and progress, never value or error.
   */
  private val statusListener = adopt<T> { newState ->
    stateData.postValue(newState)
    progressData.postValue(!newState.status.isCompleted)

    when {
      newState is NetworkCallState.Succeeded -> valueData.postValue(newState.orNull)
      newState is NetworkCallState.Failed -> errorData.postValue(newState.error)
      newState is NetworkCallState.Prepared -> Unit
    }
  }

  /**
   * Предоставляет действительный [CallStatusListener]. Воспринимайте его как источник общего состояния данного объекта.
   */
  fun getListener(): CallStatusListener<T> = statusListener

  /**
   * Передаёт указанное [state] во внутренний [CallStatusListener].
   */
  fun postState(state: NetworkCallState<T>) {
    statusListener.apply {
      when (state) {
        is NetworkCallState.Prepared -> postPrepared()
        is NetworkCallState.Succeeded -> postValue(null, state.value)
        is NetworkCallState.Failed -> postError(null, state.error)
      }
    }
  }

  /**
   * Ставит указанный [NetworkCall] в очередь, передавая результат во внутренний [CallStatusListener].
   */
  fun enqueueCall(call: NetworkCall<T>) {
    // The call reports into the same listener, so its states reach these LiveData.
    call.enqueue(statusListener)
  }

  /** True while a call is on its way. */
  val loadingState: LiveData<Boolean> get() = progressData

  /** The listener hears this object's next loading, value or error, as [postValue] passes them. */
  fun observe(observerOwner: LifecycleOwner?, statusListener: CallStatusListener<T>) =
    postValue(observerOwner, statusListener)

  /**
   * Передаёт состояние загрузки, значение и ошибку в [statusListener]. После первого значения или ошибки
   * подписки снимаются. Без [observerOwner] подписки делаются бессрочными.
   */
  fun postValue(
    observerOwner: LifecycleOwner?,
    statusListener: CallStatusListener<T>
  ) {
    // Only the start of loading is forwarded; the end arrives as a value or an error.
    val stateObserver = Observer<Boolean> {
      if (it == true)
        statusListener.postPrepared()
    }

    // Declared before assignment so each observer can remove all three, including itself.
    lateinit var valueObserver: Observer<T>
    lateinit var errorObserver: Observer<NetworkError>

    // A value or error already held when subscribing is replayed by LiveData and is not passed on.
    val staleValue = valueData.value
    val staleError = errorData.value
    var firstValue = valueData.isInitialized
    var firstError = errorData.isInitialized

    // The first value or error removes all three observers, so the listener gets one result per
    // subscription.
    valueObserver = Observer {
      val replayed = firstValue && it === staleValue
      firstValue = false
      if (replayed) return@Observer
      statusListener.postValue(null, it)
      removeObservers(stateObserver, valueObserver, errorObserver)
    }

    errorObserver = Observer {
      val replayed = firstError && it === staleError
      firstError = false
      if (replayed) return@Observer
      statusListener.postError(null, it)
      removeObservers(stateObserver, valueObserver, errorObserver)
    }

    // With an owner, LiveData delivers only while it is started and drops the observers when it is
    // destroyed; without one they stay until a value or error arrives.
    if (observerOwner != null) {
      progressData.observe(observerOwner, stateObserver)
      valueData.observe(observerOwner, valueObserver)
      errorData.observe(observerOwner, errorObserver)
    } else {
      progressData.observeForever(stateObserver)
      valueData.observeForever(valueObserver)
      errorData.observeForever(errorObserver)
    }
  }

  private fun removeObservers(
    stateObserver: Observer<Boolean>,
    valueObserver: Observer<T>,
    errorObserver: Observer<NetworkError>
  ) {
    progressData.removeObserver(stateObserver)
    valueData.removeObserver(valueObserver)
    errorData.removeObserver(errorObserver)
  }
}
