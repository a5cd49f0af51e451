/*
 * Reacts to completed access-token calls by logging an FCM tracking event and scheduling the FCM
 * subscription worker, so the subscription is scheduled again each time a call succeeds and the
 * SDK holds a token.
 */
package com.zentarix.client.utility

import android.content.Context
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.services.firebase.fcm.FcmSubscriptionWorker
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus
import com.zentarix.sdk.network.networkcall.NetworkCall
import tracking.FcmEventsTracker

class AccessTokenChangeListener(
    private val fcmEventsTracker: FcmEventsTracker,
    private val applicationContext: Context
) : CallStatusListener<AccessToken> {
    override fun onChanged(
        call: NetworkCall<AccessToken>?,
        status: CallStatus,
        result: AccessToken?,
        error: NetworkError?
    ) {
        // Both conditions must hold: a succeeded call is ignored if the SDK reports no stored
        // token, and failed or pending statuses never schedule anything.
        if (status === CallStatus.SUCCEEDED && createZentarixNetworkSdk().hasAccessToken()) {
            fcmEventsTracker.track("App.onAccessTokenChanged()")
            FcmSubscriptionWorker.scheduleSubscription(applicationContext, fcmEventsTracker)
        }
    }
}
