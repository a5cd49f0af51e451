/*
 * Immutable record of one capture event: time, source camera, matched person and gallery details;
 * the ids, image URLs and person description may be null.
 */
package com.zentarix.client.ui.facerecognition.repository.local

import java.util.Date

data class JalnoTro(
    val id: String,
    val timestamp: Date,
    val cameraId: String,
    val cameraName: String,
    val eventImageUrl: String?,
    val personId: String?,
    val personName: String,
    val personImageUrl: String?,
    val personUrl: String?,
    val personDescription: String?,
    val galleryId: String?,
    val galleryName: String,
    val galleryColor: Int
)
