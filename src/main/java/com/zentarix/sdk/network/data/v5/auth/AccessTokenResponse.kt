package com.zentarix.sdk.network.data.v5.auth

/**
 * Маркерный интерфейс для ответов, содержащих **accessToken**.
 * */
internal interface AccessTokenResponse
