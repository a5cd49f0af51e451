/*
 * Contract for sign-up form rows held as async live data and refreshed on request.
 */
package com.zentarix.client.model.data

import app.ui.common.AsyncLiveData
import com.zentarix.sdk.network.data.v5.SignUpFormRow

internal interface SignUpFormDataRepository {
    val signUpFormLiveData: AsyncLiveData<List<SignUpFormRow>>

    fun requestUpdate()
}
