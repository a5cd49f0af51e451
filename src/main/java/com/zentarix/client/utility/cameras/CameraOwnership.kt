/*
 * True when the camera's ownerId equals the user's id.
 */
package com.zentarix.client.utility.cameras

import app.devices.Camera2
import user.model.UserSlice

fun Camera2.isOwnedBy(user: UserSlice) = ownerId == user.id
