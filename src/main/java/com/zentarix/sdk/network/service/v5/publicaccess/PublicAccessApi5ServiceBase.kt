/*
 * Retrofit declarations for the public API. Fixed-path calls resolve against the base URL given to
 * the service builder. The three two-factor calls take their full address through @Url and are
 * marked @NoAuth.
 */
package com.zentarix.sdk.network.service.v5.publicaccess

import com.google.gson.JsonObject
import com.zentarix.sdk.network.data.v5.AuthCodeSentResponse
import com.zentarix.sdk.network.data.v5.CheckPasswordVulnerabilityRequest
import com.zentarix.sdk.network.data.v5.SignUpFormRequestBody
import com.zentarix.sdk.network.data.v5.SignUpFormRow
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.data.v5.auth.AccessTokenHolder
import com.zentarix.sdk.network.data.v5.auth.RequestWithChallengeToken
import com.zentarix.sdk.network.data.v5.auth.SignUpRequest
import com.zentarix.sdk.network.data.v5.auth.SubmitCodeRequest
import com.zentarix.sdk.network.data.v5.user.User
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.annotation.NoAuth
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

interface PublicAccessApi5ServiceBase {
    @POST("/users?op=CHECK_PASSWORD_VULNERABILITY")
    fun checkPasswordVulnerability(
        @Body body: CheckPasswordVulnerabilityRequest
    ): NetworkCall<Void>

    /**
     * The id is filled from accessTokenId and percent-encoded, so a "/" in the token becomes %2F
     * instead of a new path segment.
     */
    @POST("/access_tokens/{id}?op=CLONE")
    fun cloneAccessToken(
        @Path("id") accessTokenId: String,
        @Body body: JsonObject
    ): NetworkCall<AccessTokenHolder>

    /**
     * With no leading slash this path is appended to the base URL's path. For example, a base path
     * of /api/ gives /api/partners/p1/signup_form_config. The slash-prefixed paths in this
     * interface resolve from the host root instead.
     */
    @POST("partners/{partnerId}/signup_form_config?op=GET")
    fun getSignUpFormConfig(
        @Path("partnerId") partnerId: String,
        @Body body: SignUpFormRequestBody
    ): NetworkCall<List<SignUpFormRow>>

    @NoAuth
    @POST
    fun resendAuthCode(
        @Url apiUrl: String,
        @Body request: RequestWithChallengeToken,
    ): NetworkCall<AuthCodeSentResponse>

    @NoAuth
    @POST
    fun selectAuthMethod(
        @Url apiUrl: String,
        @Body request: RequestWithChallengeToken,
    ): NetworkCall<AuthCodeSentResponse>

    /**
     * Shares the /users path with the password check; only the op value distinguishes creating a
     * user.
     */
    @POST("/users?op=CREATE")
    fun signUpUser(
        @Body signUpRequest: SignUpRequest
    ): NetworkCall<User>

    @NoAuth
    @POST
    fun submitAuthCode(
        @Url apiUrl: String,
        @Body request: SubmitCodeRequest,
    ): NetworkCall<AccessToken>
}
