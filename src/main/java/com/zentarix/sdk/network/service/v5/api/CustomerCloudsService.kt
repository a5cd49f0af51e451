/*
 * Wraps the customer cloud lookup: the constructor builds a client from the SDK's service builder
 * for the customer clouds base URL, and the single call is forwarded to it unchanged.
 */
package com.zentarix.sdk.network.service.v5.api

import com.zentarix.sdk.network.data.v5.CloudInfo
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import logging.Logger

class CustomerCloudsService(
    zentarixNetworkSdk: ZentarixNetworkSdk,
    log: Logger,
) {
    /**
     * Built once per service instance, so each lookup reuses this client.
     */
    private val base: CustomerCloudsServiceBase =
        zentarixNetworkSdk.serviceBuilder(zentarixNetworkSdk.customerCloudsBaseUrl).withAuthorization().build(CustomerCloudsServiceBase::class.java)


    fun getCustomerClouds(): NetworkCall<List<CloudInfo>> = base.getCustomerClouds()
}
