package com.zentarix.client.ui.cameraspromo

/**
 * What the cameras promo page (a WebView) asks of the screen that shows it.
 */
interface CamerasPromoView {
    /** The page has loaded: the loading indicator goes. */
    fun hideProgress()

    /** The retry button of the offline state was pressed. */
    fun onRetryClicked()

    /** A link that leaves the promo page is opened outside the app. */
    fun openExternalUrl(url: String)

    /** The page changed something (a camera was added): the camera list is loaded again. */
    fun refreshCamerasList()
}
