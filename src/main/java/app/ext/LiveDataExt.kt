package app.ext

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

/**
 * Marks a source that has not emitted a value yet.
 */
private val UNINITIALIZED = Any()

/**
 * Combines the latest values of two [LiveData] sources once both have emitted.
 */
@Suppress("UNCHECKED_CAST")
fun <T1, T2, R> combineLatest(
    source1: LiveData<T1>,
    source2: LiveData<T2>,
    transform: (T1, T2) -> R
): LiveData<R> {
    // Typed as out Any? so both sources fit one array.
    val sources = arrayOf<LiveData<out Any?>>(source1, source2)

    // The null factory passes the shared state array, which is only read here.
    return mergeSources<Any?, R>(sources, { null }) { latests: Array<Any?> ->
        value = transform(latests[0] as T1, latests[1] as T2)
    }
}

/**
 * Calls [transform] with the latest values of all [sources] whenever one of them
 * emits, once every source has emitted at least once. If [arrayFactory] returns an
 * array, the values are copied into it before being passed on.
 */
@Suppress("UNCHECKED_CAST")
fun <T, R> mergeSources(
    sources: Array<out LiveData<out T>>,
    arrayFactory: () -> Array<T>?,
    transform: MutableLiveData<R>.(Array<T>) -> Unit
): LiveData<R> {
    val result = MediatorLiveData<R>()
    // With no sources, the mediator never emits.
    val size = sources.size.takeIf { it > 0 } ?: return result

    val resultState = arrayOfNulls<Any>(size)
    // A private sentinel, not null, because null is a valid emitted value.
    resultState.fill(UNINITIALIZED)

    var unsetValueCount = size

    for (index in 0 until size) {
        result.addSource(sources[index]) { value ->
            val previous = resultState[index]
            resultState[index] = value
            if (previous === UNINITIALIZED) {
                // Only a source's first emission lowers the count; later ones just replace its
                // value.
                unsetValueCount--
            }

            if (unsetValueCount == 0) {
                val received = arrayFactory()
                if (received == null) {
                    // The live state array is passed, and later emissions overwrite it.
                    result.transform(resultState as Array<T>)
                } else {
                    (resultState as Array<T>).copyInto(received)
                    result.transform(received)
                }
            }
        }
    }
    return result
}
