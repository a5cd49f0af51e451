/*
 * Builds links to pages of the web site. The constructor joins the web URL prefix and a page path,
 * and the with* methods collect values into a shared params map. build serializes that map to JSON
 * as the _go query parameter and adds lang from the Locale provided by Koin. Companion helpers
 * chain these steps for fixed pages.
 */
package app.weblinks

import android.content.Context
import version.AppVersionHolder
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.model.WebUrls
import com.zentarix.client.utility.AppUtils
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import java.util.Locale

/**
 * Class for generation links on the web site.
 *
 * Generated URLs will be in following form:
 * [domain]/[page]?_go={"session":"[accessTokenId]", "timezone":"[timeZoneOffset]", "cameras", <filter-params>}
 *
 * @param builder generated url builder.
 */
class WebLinkBuilder private constructor(
    private val builder: HttpUrl.Builder
) : KoinComponent {

    /**
     * Resolved lazily through Koin under the AppVersionHolder qualifier; it is read only when
     * withContext builds the src.client entry.
     */
    private val versionProvider: AppVersionHolder<String> by inject(named("AppVersionHolder"))

    /**
     * Filled by the with* methods and serialized whole in build; writing a key again replaces its
     * earlier value.
     */
    private val params = mutableMapOf<String, Any>()

    /**
     * Create URL builder.
     *
     * @param ctx environment for obtaining URL values.
     * @param target page on web.
     */
    constructor(ctx: Context, target: String) :
            this(listOf(WebUrls.getWebUrlPrefix(ctx), target).joinToString("/").toHttpUrl().newBuilder())

    /**
     * Append cameras camerasMap to the URL.
     *
     * @param camerasMap parameters key-value.
     */
    fun withCameras(camerasMap: Map<String, List<String>>): WebLinkBuilder {
        // Stored as a nested map, so it becomes a JSON object under the cameras key.
        params["cameras"] = camerasMap
        return this
    }

    /**
     * Append context data to the URL.
     *
     * @param action An action on web.
     * @param event An event identifier.
     * @param id An identifier.
     */
    fun withContext(
        action: String? = null,
        event: AnalyticsEvent? = null,
        id: String? = null
    ): WebLinkBuilder {
        // Session and timezone are recomputed on every withContext call and overwrite earlier
        // values.
        params["session"] = createZentarixNetworkSdk().getAccessTokenId()
        params["timezone"] = AppUtils.getTimeZoneOffset()
        // src always carries the client block, while event and id are added only when non-null;
        // for example, withContext(event = CameraConfigure) yields src with client and event
        // camera-configure.
        params["src"] = buildMap<String, Any> {
            this["client"] = mapOf(
                "type" to "mobile",
                "platform" to "android",
                "version" to versionProvider.get()
            )
            if (event != null) {
                this["event"] = event.toString()
            }
            if (id != null) {
                this["id"] = id
            }
        }
        // A null action leaves any action stored by an earlier call in place.
        if (action != null) {
            params["action"] = action
        }
        return this
    }

    /**
     * No id is passed, so src gets only client and, when given, event.
     */
    fun withAction(action: String?, event: AnalyticsEvent?): WebLinkBuilder = withContext(action, event)

    /**
     * Generates the request URL. `_go` and `lang` parameters are appended automatically.
     *
     * @return request URL.
     */
    fun build(): HttpUrl {
        // The whole params map becomes one JSON string, which OkHttp percent-encodes when it adds
        // it as a query value.
        val json = ZentarixNetworkSdk.toJson(params)
        builder.addQueryParameter("_go", json)
        // The Locale is fetched from Koin at build time, so it reflects the binding in effect at
        // that call.
        builder.addQueryParameter("lang", get<Locale>().language)
        return builder.build()
    }

    companion object {
        /**
         * Uses withContext with its defaults, so src holds only the client block and no action is
         * set; for example, page help gives the prefix, then /help, then the _go and lang query
         * parameters.
         */
        private fun buildUrl(context: Context, page: String): HttpUrl {
            return WebLinkBuilder(context, page)
                .withContext()
                .build()
        }

        fun helpUrl(context: Context): String {
            return buildUrl(context, "help").toString()
        }

        fun privacyUrl(context: Context): String {
            return buildUrl(context, "privacy").toString()
        }

        fun termsUrl(context: Context): String {
            return buildUrl(context, "terms-of-service").toString()
        }

        fun shopUrl(context: Context): String {
            return buildUrl(context, "shop").toString()
        }

        fun downloadsUrl(context: Context): String {
            return buildUrl(context, "downloads").toString()
        }

        fun myTariffUrl(context: Context): String {
            return buildUrl(context, "my-tariff").toString()
        }

        fun myAccountUrl(context: Context): String {
            return buildUrl(context, "my-account-mobile").toString()
        }

        fun payUrl(context: Context): String {
            return buildUrl(context, "pay").toString()
        }

        /** The page where an unpaid service is paid for. */
        fun billingLink(context: Context): String = payUrl(context)

        /**
         * A missing access token yields the INVALID_MOCK literal instead of null, so the session
         * value is always a string.
         */
        @JvmStatic
        fun ZentarixNetworkSdk.getAccessTokenId(): String {
            return accessToken?.id ?: "INVALID_MOCK"
        }
    }

    /**
     * Values sent as src.event, with toString supplying the strings that go into the link.
     */
    enum class AnalyticsEvent {
        CameraConfigure,
        CameraAddCloudRecording,
        CameraCloudRecordingManage,
        CameraAdvancedTariffProposalEvent,
        VideoRecordingProposalEvents,
        VideoRecordingProposalArchive;

        override fun toString(): String {
            return when (this) {
                CameraConfigure -> "camera-configure"
                CameraAddCloudRecording -> "camera-add-cloud-recording"
                CameraCloudRecordingManage -> "camera-cloud-recording-manage"
                CameraAdvancedTariffProposalEvent -> "camera-advanced-tariff-proposal"
                // Both constants map to one string, so the link does not tell them apart.
                VideoRecordingProposalEvents, VideoRecordingProposalArchive -> "event-video-recording-proposal"
            }
        }
    }
}
