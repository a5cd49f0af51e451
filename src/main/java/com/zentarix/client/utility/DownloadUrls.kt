package com.zentarix.client.utility

import android.content.Context
import android.text.TextUtils
import app.weblinks.WebLinkBuilder
import com.zentarix.client.BuildConfig

/**
 * Addresses of the service's web pages the help, legal and wizard screens open: FAQ, terms,
 * privacy, downloads, the account page and the desktop app's store link. A build-time override
 * (BuildConfig.OVERRIDE_*) wins over the web prefix.
 */
object DownloadUrls {

    /** The help/FAQ page for the server (cloud) chosen in the settings. */
    @JvmStatic
    fun getFaqUrl(context: Context, server: String?): String = WebLinkBuilder.helpUrl(context)

    @JvmStatic
    fun getTermsUrl(context: Context, server: String?): String =
        BuildConfig.OVERRIDE_TERMS_URL ?: WebLinkBuilder.termsUrl(context)

    @JvmStatic
    fun getPrivacyUrl(context: Context, server: String?): String =
        BuildConfig.OVERRIDE_PRIVACY_URL ?: WebLinkBuilder.privacyUrl(context)

    /** The downloads page; the page itself picks the language the link carries. */
    @JvmStatic
    fun getDownloadsUrl(context: Context, locale: String?): String = WebLinkBuilder.downloadsUrl(context)

    /** The account page, where the account type is changed. */
    @JvmStatic
    fun getUrl(context: Context, appVersion: String?): String = WebLinkBuilder.myAccountUrl(context)

    /** The store link set for the desktop app, or the downloads page when none is set. */
    @JvmStatic
    fun buildUrl(context: Context, storeLink: String?): String =
        storeLink?.takeIf { it.isNotBlank() } ?: getDownloadsUrl(context, null)

    /** The e-mail address made safe to put into the HTML text of a link. */
    @JvmStatic
    fun formatEmail(context: Context, email: String?): String = TextUtils.htmlEncode(email.orEmpty())
}
