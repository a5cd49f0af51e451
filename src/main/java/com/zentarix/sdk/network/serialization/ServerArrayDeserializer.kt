/*
 * Deserializes the server list, which may arrive as a JSON object or array, through
 * ObjectedArrayDeserializer. Entries that are not Server instances, such as nulls, are dropped.
 * For embedded servers, the server's connection, alert and offline state is pushed down onto each
 * of its cameras.
 */
package com.zentarix.sdk.network.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.zentarix.sdk.network.data.v4.camera.Server
import com.zentarix.sdk.network.utils.CamerasObjectedArray
import com.zentarix.sdk.network.utils.ServerObjectedArray
import java.lang.reflect.Type

internal class ServerArrayDeserializer : JsonDeserializer<ServerObjectedArray> {

  override fun deserialize(
    json: JsonElement,
    typeOfT: Type,
    context: JsonDeserializationContext
  ): ServerObjectedArray {
    val deserializer = ObjectedArrayDeserializer(Server::class, ServerObjectedArray::class)
    val serversWithPossibleNullItems = deserializer.deserialize(json, typeOfT, context)
    val servers = ArrayList<Server>()
    // The generic deserializer returns List<*>, so the type check both discards null items and
    // narrows the rest to Server.
    serversWithPossibleNullItems.forEach {
      if (it is Server) {
        servers.add(it)
      }
    }

    val appliedPropertiesServers =
      servers.map { server ->
        if (server.isEmbedded) {
          // Cameras of an embedded server take these nine fields from the owning server,
          // overwriting whatever the camera entries carried.
          val cameras =
            server.cameras.map { camera ->
              camera.copy(
                isConnected = server.isConnected,
                alertsMode = server.alertsMode,
                onlineMode = server.onlineMode,
                isAlertsMuted = server.isAlertsMuted,
                isImitatingOffline = server.isImitatingOffline,
                isAlertsTemporaryMuted = server.isAlertsTemporaryMuted,
                alertsTemporaryMutedUntil = server.alertsTemporaryMutedUntil,
                isTemporaryOffline = server.isTemporaryOffline,
                temporaryOfflineUntil = server.temporaryOfflineUntil
              )
            }

          server.copy(cameras = CamerasObjectedArray(cameras))
        } else {
          // Servers that are not embedded keep their cameras exactly as parsed.
          server
        }
      }
    return ServerObjectedArray(appliedPropertiesServers)
  }
}
