package com.zentarix.sdk.network.data.error

import com.zentarix.sdk.network.data.v5.auth.TwoFaMethod

/**
 * The password was right, and a second factor is needed: one of [methods] gets a code, sent with
 * [challengeToken] to the API at [api5Host].
 */
class SecondAuthFactorRequired(
    httpCode: Int,
    codeName: String,
    originMessage: String,
    val challengeToken: String,
    val api5Host: String,
    val methods: List<TwoFaMethod>,
) : GenericError(httpCode, codeName, originMessage)
