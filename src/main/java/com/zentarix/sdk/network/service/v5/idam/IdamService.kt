/*
 * Wraps IdamServiceBase so callers pass plain values for invite, share, and one-time-password
 * sign-in, sign-up and verification. Each method packs its values into a request body and sends it
 * as a POST to /idam with its own op name. The authClientId given at construction goes into the
 * sign-in, sign-up and verify bodies. Requests are authorized with the SDK's access token.
 */
package com.zentarix.sdk.network.service.v5.idam

import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes
import com.zentarix.sdk.network.data.v5.PermissionGrant
import com.zentarix.sdk.network.data.v5.ShareByPhoneRequest
import com.zentarix.sdk.network.data.v5.otp.OtpDevice
import com.zentarix.sdk.network.data.v5.otp.OtpSignInBody
import com.zentarix.sdk.network.data.v5.otp.OtpSignUpBody
import com.zentarix.sdk.network.data.v5.otp.OtpVerifyResponse
import com.zentarix.sdk.network.data.v5.otp.VerifyBody
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import logging.Logger

class IdamService(
    private val authClientId: String,
    zentarixNetworkSdk: ZentarixNetworkSdk,
    log: Logger
) {
    /**
     * The lambda reads zentarixNetworkSdk.accessToken each time it is invoked, so a token set
     * after this service is built is still used.
     */
    private val base: IdamServiceBase = zentarixNetworkSdk.serviceBuilder()
        .withAuthorization(ZentarixNetworkSdk.AuthorizationAttributes(false) { zentarixNetworkSdk.accessToken })
        .build(IdamServiceBase::class.java)

    fun invite(phoneNumber: String): NetworkCall<Void> {
        // The invite body is a one-entry map keyed "phone_number", rather than a dedicated request
        // class.
        val userPhoneNumberAsMap = mapOf("phone_number" to phoneNumber)
        return base.invite(userPhoneNumberAsMap)
    }

    fun share(
        phoneNumber: String,
        cameraId: String,
        permissions: List<CameraPermissionTypes>
    ): NetworkCall<List<PermissionGrant>> {
        return base.share(
            ShareByPhoneRequest(
                user_phone_number = phoneNumber,
                camera_id = cameraId,
                permissions = permissions
            )
        )
    }

    /**
     * OtpSignInBody is filled by position, so phone and authClientId must stay in the order of its
     * constructor parameters.
     */
    fun signIn(
        phone: String
    ): NetworkCall<Void> {
        return base.signIn(
            OtpSignInBody(
                phone,
                authClientId,
            )
        )
    }

    fun signUp(
        phoneNumber: String,
        email: String,
        firstName: String,
        lastName: String,
        device: OtpDevice
    ): NetworkCall<Void> {
        return base.signUp(
            OtpSignUpBody(
                phone = phoneNumber,
                email = email,
                first_name = firstName,
                last_name = lastName,
                device = device,
                client_id = authClientId
            )
        )
    }

    /**
     * Pairs the phone number with the received otp; the body uses named arguments, so the order of
     * VerifyBody's fields does not matter here.
     */
    fun verify(
        phoneNumber: String,
        otp: String
    ): NetworkCall<OtpVerifyResponse> {
        return base.verify(
            VerifyBody(
                phone = phoneNumber,
                otp = otp,
                client_id = authClientId,
            )
        )
    }
}
