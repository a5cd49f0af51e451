/*
 * Declares an empty final class with no members.
 */
package com.zentarix.client.ui.cameras;

public final class CameraUiMarker {
}
