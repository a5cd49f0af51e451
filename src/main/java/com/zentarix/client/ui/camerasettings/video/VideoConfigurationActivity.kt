package com.zentarix.client.ui.camerasettings.video

import com.zentarix.client.R
import com.zentarix.client.ui.PasscodeLockActivity

/**
 * Only passes its layout, a nav host of the video_configuration graph, to PasscodeLockActivity.
 */
class VideoConfigurationActivity : PasscodeLockActivity(R.layout.activity_video_configuration)
