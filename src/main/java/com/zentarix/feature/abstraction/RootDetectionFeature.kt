package com.zentarix.feature.abstraction

import android.content.Context

/**
 * Root detection, a feature whose implementation class the build names
 * (BuildConfig.IMPL_ROOT_DETECTION); FeatureRegistry loads it by reflection.
 */
interface RootDetectionFeature {
    fun isRootedDevice(context: Context): Boolean
}
