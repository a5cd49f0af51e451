package tariff

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.weblinks.WebLinkBuilder

/** Opens the account's tariff page (from the tariff-expiration notification) in the browser. */
object TariffExpirationHandler {
    @JvmStatic
    fun open(activity: Activity) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(WebLinkBuilder.myTariffUrl(activity))))
    }
}
