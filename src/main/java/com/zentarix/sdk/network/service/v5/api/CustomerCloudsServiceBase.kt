/*
 * Retrofit declaration of the customer cloud lookup, sent as a POST with the FIND operation in the
 * query and marked NoAuth.
 */
package com.zentarix.sdk.network.service.v5.api

import com.zentarix.sdk.network.data.v5.CloudInfo
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.annotation.NoAuth
import retrofit2.http.POST

interface CustomerCloudsServiceBase {

    @NoAuth
    @POST("/customer_clouds?op=FIND")
    fun getCustomerClouds(): NetworkCall<List<CloudInfo>>

}
