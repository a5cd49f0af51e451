package archive

/**
 * One asynchronous request for archive data; [enqueue] sends it and reports the result to the
 * callback on the main thread.
 */
interface RecordsRequest<T> {

    interface RecordsCallback<T> {
        fun onSuccess(request: RecordsRequest<T>, result: T)

        fun onFailure(request: RecordsRequest<T>, error: RequestError?)
    }

    /** Why a request failed: the HTTP code (0 without a response), its message and details. */
    class RequestError(val code: Int, val message: String?, val details: String?) {
        override fun toString(): String = "RequestError(code=$code, message=$message, details=$details)"
    }

    fun enqueue(callback: RecordsCallback<T>)

    fun cancel()
}
