package storage

import com.zentarix.client.BuildConfig

/** Where exported archive clips go inside the public Movies folder: a folder named after the app. */
class ExportedArchiveSubPathProvider {
    fun getSubPath(): String = "${BuildConfig.APP_NAME}/"
}
