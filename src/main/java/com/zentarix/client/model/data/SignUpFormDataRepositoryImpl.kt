/*
 * Loads sign-up form rows for the locale's language from the public API 5 service and exposes them
 * with progress and error state. requestUpdate returns early while a request is in progress.
 * Otherwise it marks progress and runs the call in a coroutine, mapping each failure kind to its
 * own error value.
 */
package com.zentarix.client.model.data

import app.ui.common.AsyncLiveData
import app.ui.common.MutableAsyncLiveData
import app.ui.common.isInProgress
import com.zentarix.client.common.ScopeProvider
import com.zentarix.client.common.toScope
import com.zentarix.client.di.createZentarixNetworkSdk as createNetworkSdk
import com.zentarix.client.model.PublicApi5NotInitializedError
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.SignUpFormRow
import java.util.Locale
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

internal class SignUpFormDataRepositoryImpl(
    private val logger: Logger,
    dispatchersProvider: ScopeProvider
) : SignUpFormDataRepository, KoinComponent {

    private val signUpFormMutableLiveData = MutableAsyncLiveData<List<SignUpFormRow>>()
    override val signUpFormLiveData: AsyncLiveData<List<SignUpFormRow>> = signUpFormMutableLiveData

    private val mainScope = dispatchersProvider.toScope()

    override fun requestUpdate() {
        if (signUpFormMutableLiveData.isInProgress()) {
            logger.debug("requestCloudInfoUpdate ignore, request in progress")
            return
        }
        // The flag is set before launching, so it is already up when this method returns, and a
        // repeat call hits the guard above.
        signUpFormMutableLiveData.progressMutable.value = true
        mainScope.launch {
            try {
                // A missing public API 5 service surfaces as NullPointerException
                signUpFormMutableLiveData.valueMutable.value = createNetworkSdk().publicApi5Service!!.getSignUpFormConfig(
                    "oco",
                    get<Locale>().language
                ).executeAsync() ?: throw IllegalStateException("Sign-up form response body is null")
                // This line runs only after a non-null body was stored, because a null body throws
                // and is reported through the generic Exception branch.
                signUpFormMutableLiveData.errorMutable.value = null
            } catch (e: NullPointerException) {
                signUpFormMutableLiveData.errorMutable.value = PublicApi5NotInitializedError()
                logger.error(e)
                e.printStackTrace()
            } catch (e: NetworkError) {
                signUpFormMutableLiveData.errorMutable.value = e
                logger.error(e)
                e.printStackTrace()
            } catch (e: Exception) {
                signUpFormMutableLiveData.errorMutable.value = ExceptionError(e)
                logger.error(e)
                e.printStackTrace()
            }
            // Runs after success or any caught failure, which frees the guard for the next
            // requestUpdate.
            signUpFormMutableLiveData.progressMutable.value = false
        }
    }
}
