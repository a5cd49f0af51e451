package com.zentarix.client.ui.camerasettings.video

import com.zentarix.client.R
import com.zentarix.client.ui.PasscodeLockActivity

/**
 * Only passes the video_configuration navigation graph to PasscodeLockActivity.
 */
class VideoConfigurationActivity : PasscodeLockActivity(R.navigation.video_configuration)
