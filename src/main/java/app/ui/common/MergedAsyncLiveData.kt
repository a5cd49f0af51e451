/*
 * Combines several AsyncLiveData sources: each source's errors and progress are copied into this
 * object's holders, the latest write winning, while values go to the caller's observer.
 */
package app.ui.common

import androidx.lifecycle.Observer

internal class MergedAsyncLiveData<T>: MutableAsyncLiveData<T>() {

    fun <S> mergeSource(source: AsyncLiveData<S>, onValueChanged: Observer<in S>) {
        source.getError().observeForever {
            getErrorMutable().value = it
        }
        source.getValue().observeForever(onValueChanged)

        source.getProgress().observeForever {
            getProgressMutable().value = it
        }
    }
}
