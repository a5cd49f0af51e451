package com.zentarix.client.model.usecases

import com.zentarix.client.common.model.CameraEventEntity
import com.zentarix.client.legacy.CameraEvent

/**
 * The entity's id becomes apiId, previewUrl becomes the image URL, and clipUrl becomes the URL.
 */
fun CameraEventEntity.toCameraEvent(): CameraEvent {
	return CameraEvent(type, timestamp).apply {
		setImageUrl(previewUrl)
		setCameraId(cameraId)
		setUrl(clipUrl)
		setApiId(id)
	}
}
