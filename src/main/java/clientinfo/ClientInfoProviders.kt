package clientinfo

import android.content.ContentResolver
import android.os.Build
import android.provider.Settings
import com.zentarix.client.model.cache.userdata.UserDataCache
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/** The client instance id sent at sign-in: this installation's stored device id. */
class ClientAppInfoProvider : KoinComponent {
    fun get(): String = getKoin().get<UserDataCache>().getDeviceId()
}

/** The client name sent at sign-in: the device name the user gave, or else the model. */
class ClientOsInfoProvider(private val contentResolver: ContentResolver) {
    fun get(): String =
        Settings.Global.getString(contentResolver, Settings.Global.DEVICE_NAME)?.takeIf { it.isNotBlank() }
            ?: "${Build.MANUFACTURER} ${Build.MODEL}"
}

/** The client type sent at sign-in. */
class ClientDeviceInfoProvider {
    fun get(): String = "android"
}
