/*
 * Runs a group of network calls and reports one combined outcome to a single listener. start
 * enqueues every call with this object as listener. onChanged records each call's status and
 * gathers success values in arrival order. It forwards SUCCEEDED once all calls have succeeded,
 * and forwards any other status from the first call that reports it. FAILED cancels unfinished
 * calls, and awaitAll turns this into a suspending result or exception.
 */
package com.zentarix.client.ui

import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus
import com.zentarix.sdk.network.networkcall.NetworkCall
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

/**
 * Limitation:
 * [CallStatusListener.onChanged] invokes first time with multi calls aggregated status:
 * [CallStatusListener.CallStatus.FAILED], [CallStatusListener.CallStatus.SUCCEEDED].
 */
internal class MultiCallAggregator<T>(private val calls: List<NetworkCall<T>>, private val callback: CallStatusListener<T>) :
  CallStatusListener<T>,
  KoinComponent {
  private val results = arrayListOf<T>()
  private val callStatuses: MutableMap<NetworkCall<T>,CallStatus?> = HashMap(calls
    .associateWith { null as CallStatus? })

  /**
   * The injected logger is read in init, so Koin must be running before an aggregator is built.
   */
  private val logger: Logger by inject()

  init {
    logger.log("initialized, calls count: ${callStatuses.size}")
  }

  fun start() {
    // With no calls nothing would report, so the aggregated success (no results) is reported at once.
    if (calls.isEmpty()) callback.onChanged(null, CallStatus.SUCCEEDED, null, null)
    calls.forEach { it.enqueue(this) }
  }

  override fun onChanged(call: NetworkCall<T>?, status: CallStatus, value: T?, error: NetworkError?) {
    if (call == null) {
      logger.log("null call, ignored")
      return
    }

    val isSucceeded = status.isSucceeded()
    // This is checked before the status is stored, so a SUCCEEDED that arrives after the aggregate
    // success fired is dropped.
    val isAllSucceeded = isAllSucceeded(status)
    // Any non-success status that is already recorded has already been forwarded, so a repeat is
    // dropped here.
    val withError = !isSucceeded && callStatuses.values.any { it == status }

    if (withError || isAllSucceeded) {
      logger.log("status already fired: '$status', ignored call: $call")
      return
    }

    callStatuses[call] = status
    if (status == CallStatus.SUCCEEDED) {
      @Suppress("UNCHECKED_CAST")
      results.add(value as T)
    }
    if (isSucceeded) {
      // With calls A and B, A succeeding leaves B null and only logs. When B succeeds, every
      // status is SUCCEEDED and the callback receives B's call and value.
      if (isAllSucceeded(status)) {
        logger.log("accumulated: '$status', call: $call")
        callback.onChanged(call, status, value, error)
      } else {
        logger.log("not accumulated yet: '$status', ignored call: $call")
      }
      return
    }

    if (status == CallStatus.FAILED) {
      logger.log("call '$status', cancel other calls")
      // Calls still marked null or not completed are cancelled, so the group stops after the first
      // failure.
      callStatuses.filter { it.value?.isCompleted != true }.keys.forEach { it.cancel() }
    }

    logger.log("notify with status: '$status', first call: $call")
    callback.onChanged(call, status, value, error)
  }

  private fun CallStatus?.isSucceeded(): Boolean {
    return this == CallStatus.SUCCEEDED
    }

  private fun isAllSucceeded(callStatus: CallStatus): Boolean {
    return callStatus == CallStatus.SUCCEEDED && callStatuses.values.all { it.isSucceeded() }
  }

  companion object {
    suspend fun <T> awaitAll(calls: List<NetworkCall<T>>): List<T> {
      return suspendCoroutine { cont ->
        val requestsAccumulator = Ref.ObjectRef<MultiCallAggregator<T>>()
        // The ObjectRef lets this listener reach the aggregator it is passed to, so it can read
        // results.
        requestsAccumulator.element = MultiCallAggregator(calls, object : CallStatusListener<T> {
          override fun onChanged(call: NetworkCall<T>?, status: CallStatus, value: T?, error: NetworkError?) {
            // FAILED resumes the coroutine with the call's error. Statuses other than FAILED and
            // SUCCEEDED are ignored.
            if (status == CallStatus.FAILED) {
              cont.resumeWithException(error ?: IllegalStateException("unknown error occurred"))
            } else if (status == CallStatus.SUCCEEDED) {
              cont.resume(requestsAccumulator.unwrapGroup().results)
            }
          }
        })
        // With an empty list, start reports success at once and the coroutine resumes with no results.
        requestsAccumulator.element.start()
      }
    }

    /**
     * element is assigned before start runs, so it is already set when any listener fires.
     */
    private fun <T> Ref.ObjectRef<MultiCallAggregator<T>>.unwrapGroup(): MultiCallAggregator<T> = element!!
  }
}
