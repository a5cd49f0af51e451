/*
 * Removes a user's access to a shared camera. It loads all permission grants for the camera on the
 * IO dispatcher, then deletes the matching camera-type grants together in one aggregated batch.
 * Grants of any other object type are treated as folder shares and cannot be removed here, so the
 * listener gets a GroupSharedCameraDeleteUnavailable error built from the first such grant. Every
 * callback to uiCallback is posted on the main dispatcher: prepared comes first, and each failure
 * path posts an error and returns.
 */
package com.zentarix.client.model

import com.zentarix.client.di.zentarixSdk
import com.zentarix.client.ui.MultiCallAggregator
import com.zentarix.client.utility.kt.NetworkCallStateProducer
import com.zentarix.client.utility.kt.launchWithListener
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.PermissionGrant
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.zentarix.sdk.network.networkcall.postError
import com.zentarix.sdk.network.networkcall.postPrepared
import com.zentarix.sdk.network.networkcall.postValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import logging.Logger

object PermissionGrantHelper : KoinComponent {

    private val mLog: Logger by inject()

    fun deleteForCamera(cameraId: String, uiCallback: CallStatusListener<Void>) =
        GlobalScope.launchWithListener(Dispatchers.IO, uiCallback) {
            mLog.info("Shared_camera_delete: started")

            withContext(Dispatchers.Main) {
                uiCallback.postPrepared(null)
            }
            mLog.info("Shared_camera_delete: prepared")

            // Local helper that logs the error and posts it on the main dispatcher, always with a
            // null first argument.
            suspend fun postError(networkError: NetworkError?) {
                mLog.info("Shared_camera_delete: post error: $networkError")
                withContext(Dispatchers.Main) {
                    uiCallback.postError(null, networkError)
                }
            }

            val service = zentarixSdk.api5Service
            // With no service available, the caller gets an error whose NetworkError is null.
            if (service == null) {
                mLog.info("Shared_camera_delete: get service - FAILED")
                postError(null)
                return@launchWithListener
            }

            // awaitCallback suspends until the enqueued call reports back, then returns its final
            // NetworkCallState.
            val getAllGrantsDeferredResponse =
                NetworkCallStateProducer<List<PermissionGrant>>().awaitCallback { start ->
                    service.getCameraPermissions(cameraId, false)
                        .enqueue(start)
                }

            // Any state other than Succeeded counts as failure; the smart cast is what lets value
            // be read below.
            if (getAllGrantsDeferredResponse !is NetworkCallState.Succeeded) {
                mLog.info("Shared_camera_delete: get all permissions - FAILED")
                postError(getAllGrantsDeferredResponse.networkError)
                return@launchWithListener
            }
            val getAllGrantsResponse = getAllGrantsDeferredResponse.value
            mLog.info("Shared_camera_delete: get all permissions: ${getAllGrantsResponse.size}")

            // An empty grant list is reported as an error with a null NetworkError.
            if (getAllGrantsResponse.isEmpty()) {
                mLog.info("Shared_camera_delete: FAILED, grantsList is empty ")
                postError(null)
                return@launchWithListener
            }

            // Only an exact "camera" match goes first; every other objectType lands in
            // folderGrants. Example: types [camera, folder, camera] give 2 camera grants and 1
            // folder grant.
            val (cameraGrants, folderGrants) = getAllGrantsResponse.partition { it.objectType == "camera" }
            mLog.info("Shared_camera_delete: cameraGrants: ${cameraGrants.size}, folderGrants: ${folderGrants.size}")
            mLog.info("Shared_camera_delete: cameraGrants: ${cameraGrants.joinToString { it.id }}")
            // Null when there are no camera grants, so the FAILED check below is skipped.
            val simpleGrantDeferredResponse: NetworkCallState<Void>? =
                if (cameraGrants.isNotEmpty()) {
                    // Only grants whose objectId equals cameraId are deleted. The calls are only
                    // built here; MultiCallAggregator runs them.
                    val callsList = cameraGrants
                        .filter { it.objectId == cameraId }
                        .map { grant ->
                            mLog.info("Shared_camera_delete: simpleGrant id: ${grant.id}")
                            service.deletePermission(permissionId = grant.id)
                        }

                    mLog.info("Shared_camera_delete: start simple batch")
                    NetworkCallStateProducer<Void>().awaitCallback { MultiCallAggregator(callsList,it).start() }
                } else {
                    null
                }
            mLog.info("Shared_camera_delete: cameraGrants = $cameraGrants")
            // The safe call makes a null batch result compare unequal, so it falls through to the
            // folder check.
            if (simpleGrantDeferredResponse?.status == CallStatusListener.CallStatus.FAILED) {
                postError(simpleGrantDeferredResponse.networkError)
                return@launchWithListener
            } else {
                // The folder check runs even after camera grants were deleted, so those deletions
                // stand while an error is still reported.
                val isCameraSharedThroughGroup = folderGrants.isNotEmpty()

                // A camera shared through a folder can't be removed here; report the folder's owner and name instead
                if (isCameraSharedThroughGroup) {
                    mLog.info("Shared_camera_delete: is shared through group")
                    // Only the first folder grant is used, and a null owner name becomes an empty
                    // string.
                    val groupOwnerName = folderGrants[0].ownerName
                    // A missing service, a null result or any exception all give the folder name
                    // "unknown".
                    val folderName = try {
                        val call = zentarixSdk.api5Service?.getFolder(folderId = folderGrants[0].objectId)?.executeAsync()
                        call?.name ?: "unknown"
                    }catch (ex:Exception){
                        ex.printStackTrace()
                        "unknown"
                    }

                    postError(GroupSharedCameraDeleteUnavailable(groupOwnerName.orEmpty(), folderName))
                    return@launchWithListener

                } else {
                    // Success is posted only when the batch ended as SUCCEEDED.
                    if (simpleGrantDeferredResponse?.status == CallStatusListener.CallStatus.SUCCEEDED && folderGrants.isEmpty()) {
                        withContext(Dispatchers.Main) {
                            uiCallback.postValue(null, null)
                        }
                        mLog.info("Shared_camera_delete: SUCCEEDED")
                    }
                }
            }
        }
}
