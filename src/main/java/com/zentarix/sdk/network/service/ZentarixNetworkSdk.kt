package com.zentarix.sdk.network.service

import com.zentarix.sdk.network.utils.valuemapper.StringMapper
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v4.AccountTariffsList
import com.zentarix.sdk.network.data.v4.PartnerInfo
import com.zentarix.sdk.network.data.v5.CloudInfo
import com.zentarix.sdk.network.data.v5.RecordingSchedule
import com.zentarix.sdk.network.data.v5.auth.AccessToken
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.CallStatusObservable
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.networkcall.NetworkCallAdapterFactory
import com.zentarix.sdk.network.serialization.AccountTariffsListDeserializer
import com.zentarix.sdk.network.serialization.PartnerInfoDeserializer
import com.zentarix.sdk.network.serialization.ServerArrayDeserializer
import com.zentarix.sdk.network.service.firebase.FirebaseService
import com.zentarix.sdk.network.service.secretkeeper.NetworkSecretStringMapper
import com.zentarix.sdk.network.service.v4.Api4Service
import com.zentarix.sdk.network.service.v5.Api5Service
import com.zentarix.sdk.network.service.v5.api.Api5AuthorizationInterceptor
import com.zentarix.sdk.network.service.v5.api.Api5RequestInterceptor
import com.zentarix.sdk.network.service.v5.idam.IdamService
import com.zentarix.sdk.network.service.v5.publicaccess.PublicAccessApi5Service
import com.zentarix.sdk.network.utils.CallsTimeoutHandler
import com.zentarix.sdk.network.utils.ServerObjectedArray
import java.io.File
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import logging.Logger
import okhttp3.Cache
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * The entry point of the network SDK: it holds the access token, builds the Retrofit services of
 * the cloud API (v4, v5, auth, public access, idam, customer clouds) and refreshes the token when
 * the API says it is no longer valid.
 *
 * @param baseApiUrl the API host (v4 and auth); [publicApi5Url] the API v5 host, [baseApiUrl] when
 * not given; [videoServerUrl] the v4 streaming host; [customerCloudsBaseUrl] the list of clouds.
 */
class ZentarixNetworkSdk @JvmOverloads constructor(
    accessToken: AccessToken?,
    val baseApiUrl: String,
    val videoServerUrl: String,
    val customerCloudsBaseUrl: String,
    val publicApi5Url: String?,
    val authClientId: String,
    val partnerId: String,
    val clientVersion: String,
    val clientInfo: ClientInfo,
    val readTimeoutMillis: Int,
    private val requestSigningEnabled: Boolean,
    val updateAccessTokenOnAuthError: Boolean,
    val maxRetriesAllowed: Int,
    val updateAccessTokenBeforeRequest: Boolean,
    private val log: Logger,
    previousSdk: ZentarixNetworkSdk? = null,
    val forLogin: Boolean = false,
    cacheDir: File? = null,
    httpLogLevel: HttpLogLevel = HttpLogLevel.NONE,
    @Suppress("UNUSED_PARAMETER") useStetho: Boolean = false,
) {

    /**
     * How a service built by [serviceBuilder] authorises its requests: whether they may be signed
     * and where the access token comes from.
     */
    class AuthorizationAttributes(
        val isSigningRequired: Boolean,
        val accessTokenProvider: () -> AccessToken?,
    )

    @Volatile
    private var currentAccessToken: AccessToken? = accessToken?.let(::normalize)

    /** The token of the signed-in user; null before sign-in and after sign-out. */
    var accessToken: AccessToken?
        get() = currentAccessToken
        set(value) = assignAccessToken(value)

    /** The token's id, which API v4 and the web pages take as the session. */
    val accessTokenId: String? get() = currentAccessToken?.id

    val globalCallObservable: CallStatusObservable<Any> = CallStatusObservable(log)

    private val accessTokenObservable: CallStatusObservable<AccessToken> = CallStatusObservable(log)

    init {
        // A replacement SDK keeps the listeners the app left on the one it replaces (the auth
        // state's, for one), so sign-in results still reach them.
        previousSdk?.accessTokenObservable?.callbacks?.forEach(accessTokenObservable::subscribe)
        previousSdk?.globalCallObservable?.callbacks?.forEach(globalCallObservable::subscribe)
    }

    val callsTimeoutHandler = CallsTimeoutHandler(readTimeoutMillis.toLong() + TimeUnit.SECONDS.toMillis(30))

    @Suppress("PropertyName")
    internal val _secretKeeper: NetworkSecretStringMapper? = NetworkSecretStringMapper(accessToken)

    /** Masks tokens and passwords in text the app logs (URLs with a session, for example). */
    val secretKeeper: StringMapper? get() = _secretKeeper

    private val httpClient: OkHttpClient = (previousSdk?.httpClient?.newBuilder() ?: OkHttpClient.Builder().also { builder ->
        cacheDir?.let { builder.cache(Cache(File(it, "http-cache"), 10L * 1024 * 1024)) }
    })
        .readTimeout(readTimeoutMillis.toLong(), TimeUnit.MILLISECONDS)
        .connectTimeout(30, TimeUnit.SECONDS)
        .also { builder ->
            builder.interceptors().removeAll { it is HttpLoggingInterceptor }
            if (httpLogLevel != HttpLogLevel.NONE) {
                builder.addInterceptor(HttpLoggingInterceptor { message ->
                    log.log(_secretKeeper?.map(message) ?: message)
                }.setLevel(httpLogLevel.level))
            }
        }
        .build()

    private val callAdapterFactory = NetworkCallAdapterFactory(this, log)

    private val api5Url: String get() = publicApi5Url ?: baseApiUrl

    @Volatile
    private var services: NetworkServicesHolder = createServices()

    private fun createServices(token: AccessToken? = currentAccessToken) = NetworkServicesHolder(
        this, token, authClientId, partnerId, clientVersion, clientInfo, log,
    )

    /** The API v5 service; null while there is no access token. */
    val api5Service: Api5Service? get() = if (currentAccessToken != null) services.api5 else null

    val api4Service: Api4Service get() = services.api4

    /** The API v5 calls made without a user (sign-up, 2FA, password check); null without an API v5 URL. */
    val publicApi5Service: PublicAccessApi5Service? get() = services.publicApi5Service

    val idamService: IdamService get() = services.idamService

    val authService get() = services.authService

    val externalService get() = services.externalService

    /** A new call for the list of clouds the user may choose from. */
    val customerClouds: NetworkCall<List<CloudInfo>> get() = services.customerCloudsService.getCustomerClouds()

    fun isRequestSigningEnabled(): Boolean = requestSigningEnabled

    fun hasAccessToken(): Boolean = currentAccessToken != null

    /** Drops the access token (sign-out). */
    fun clear() = assignAccessToken(null)

    /**
     * Sets the token (null signs out), tells the token listeners and rebuilds the services when the
     * user changes.
     */
    fun assignAccessToken(token: AccessToken?) {
        val previous = currentAccessToken
        val newToken = token?.let(::normalize)
        // The services come first: a caller that sees the token sees the services built for it.
        if (previous == null || newToken == null || previous.ownerId != newToken.ownerId) {
            services = createServices(newToken)
        }
        currentAccessToken = newToken
        newToken?.let { _secretKeeper?.onNewAccessToken(it) }
        // Listeners hear every change; a SUCCEEDED with no token means signed out.
        accessTokenObservable.innerListener.onChanged(null, CallStatusListener.CallStatus.SUCCEEDED, newToken, null)
    }

    /**
     * Signs in with [login] and [password]: the token listeners hear PREPARED, then SUCCEEDED with
     * the new token (which the SDK now holds) or FAILED with the error (e.g. AuthError for a wrong
     * password, SecondAuthFactorRequired when a code is needed). The call is returned to be
     * canceled.
     */
    fun requestAccessToken(login: String, password: String): NetworkCall<AccessToken> =
        obtainAccessToken(services.authService.getAccessToken(login, password))

    /** Signs in with an authorization code from the web sign-in, as [requestAccessToken] does. */
    fun requestAccessTokenByCode(code: String, redirectUri: String): NetworkCall<AccessToken> =
        obtainAccessToken(services.authService.getAccessTokenByCode(code, redirectUri))

    private fun obtainAccessToken(call: NetworkCall<AccessToken>): NetworkCall<AccessToken> {
        accessTokenObservable.innerListener.onChanged(null, CallStatusListener.CallStatus.PREPARED, null, null)
        call.enqueue { _, status, value, error ->
            when {
                status == CallStatusListener.CallStatus.SUCCEEDED && value != null -> assignAccessToken(AccessToken(value))
                status.isCompleted -> accessTokenObservable.innerListener.onChanged(
                    null, CallStatusListener.CallStatus.FAILED, null, error,
                )
            }
        }
        return call
    }

    private fun normalize(token: AccessToken): AccessToken =
        if (token.createdAt != null) token else AccessToken(token)

    /**
     * Listens to access token changes: PREPARED when a sign-in starts, SUCCEEDED with each new
     * token (null after sign-out), FAILED when a sign-in or refresh fails.
     */
    fun subscribe(listener: CallStatusListener<AccessToken>) = accessTokenObservable.subscribe(listener)

    fun unsubscribe(listener: CallStatusListener<AccessToken>) = accessTokenObservable.unsubscribe(listener)

    private val refreshLock = Any()
    private var pendingRefreshCallbacks: MutableList<(AccessToken?, NetworkError?, Boolean) -> Unit>? = null

    /**
     * Runs [block] with a valid token: at once when the token is fresh and [force] is false;
     * otherwise after refreshing it with the refresh token. Refreshes asked for while one runs wait
     * for it. [block] gets the token, the error and whether a valid token is there.
     */
    fun runWithFreshAccessToken(force: Boolean, block: (AccessToken?, NetworkError?, Boolean) -> Unit) {
        val token = currentAccessToken
        if (token == null) {
            block(null, ExceptionError(IllegalStateException("No access token")), false)
            return
        }
        if (!force && !token.isExpired) {
            block(token, null, true)
            return
        }
        if (token.refreshToken == null) {
            block(token, ExceptionError(IllegalStateException("The access token has no refresh token")), false)
            return
        }
        synchronized(refreshLock) {
            pendingRefreshCallbacks?.let {
                it.add(block)
                return
            }
            pendingRefreshCallbacks = mutableListOf(block)
        }
        services.authService.refreshAccessToken(token).enqueue { _, status, value, error ->
            if (!status.isCompleted) return@enqueue
            val callbacks = synchronized(refreshLock) {
                pendingRefreshCallbacks.orEmpty().also { pendingRefreshCallbacks = null }
            }
            if (status == CallStatusListener.CallStatus.SUCCEEDED && value != null) {
                // A sign-out or a new sign-in while the refresh ran stays in force.
                if (currentAccessToken === token) assignAccessToken(AccessToken(value))
                val fresh = currentAccessToken
                callbacks.forEach { it(fresh, null, fresh != null) }
            } else {
                accessTokenObservable.innerListener.onChanged(null, CallStatusListener.CallStatus.FAILED, null, error)
                callbacks.forEach { it(currentAccessToken, error, false) }
            }
        }
    }

    fun createFirebaseService(authKey: String): FirebaseService = FirebaseService(this, authKey)

    /** Builds a Retrofit service on [baseUrl] (the API v5 host when not given). */
    @JvmOverloads
    fun serviceBuilder(baseUrl: String = api5Url): ServiceBuilder = ServiceBuilder(baseUrl)

    inner class ServiceBuilder internal constructor(private val baseUrl: String) {
        private var authorization: AuthorizationAttributes? = null
        private val interceptors = mutableListOf<Interceptor>()

        /** Requests carry the access token (and are signed where asked) as [attributes] say. */
        @JvmOverloads
        fun withAuthorization(
            attributes: AuthorizationAttributes = AuthorizationAttributes(isRequestSigningEnabled()) { accessToken },
        ): ServiceBuilder = apply { authorization = attributes }

        fun interceptor(interceptor: Interceptor): ServiceBuilder = apply { interceptors += interceptor }

        /** A JSON service: API v5 replies ({"success": true, "result": ...}) are unwrapped. */
        fun <T> build(service: Class<T>): T = retrofit(binary = false).create(service)

        /** A service of binary replies (images, streams, clips), given as they come. */
        fun <T> buildBinary(service: Class<T>): T = retrofit(binary = true).create(service)

        private fun retrofit(binary: Boolean): Retrofit {
            val client = httpClient.newBuilder().also { builder ->
                authorization?.let { auth ->
                    builder.interceptors().add(
                        0,
                        if (binary) {
                            Api5AuthorizationInterceptor(auth.isSigningRequired, auth.accessTokenProvider)
                        } else {
                            Api5RequestInterceptor(auth.isSigningRequired, { log.log(it) }, auth.accessTokenProvider)
                        }
                    )
                }
                interceptors.forEach { builder.addInterceptor(it) }
            }.build()
            return Retrofit.Builder()
                .baseUrl(baseUrl.let { if (it.endsWith("/")) it else "$it/" })
                .client(client)
                .addCallAdapterFactory(callAdapterFactory)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
        }
    }

    companion object {
        /** Dates come as epoch seconds (to year 9999, "until turned on"), milliseconds when larger, or ISO-8601 text; they go as milliseconds. */
        private val dateAdapter = object : JsonDeserializer<Date>, JsonSerializer<Date> {
            private val formats = listOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")

            override fun deserialize(json: com.google.gson.JsonElement, typeOfT: Type, context: com.google.gson.JsonDeserializationContext): Date? {
                val primitive = json as? JsonPrimitive ?: return null
                // a number and a number's text are read alike
                val text = primitive.asString
                text.toDoubleOrNull()?.let { n -> return Date(if (n > 1_000_000_000_000.0) n.toLong() else (n * 1000).toLong()) }
                formats.forEach { pattern ->
                    try {
                        return SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(text)
                    } catch (e: ParseException) {
                        // next pattern
                    }
                }
                return null
            }

            override fun serialize(src: Date, typeOfSrc: Type, context: com.google.gson.JsonSerializationContext) =
                JsonPrimitive(src.time)
        }

        /** Gson for the API's JSON, with the adapters of the API's odd shapes (v4 objects as lists). */
        @JvmStatic
        val gson: Gson = GsonBuilder()
            .registerTypeAdapter(Date::class.java, dateAdapter)
            .registerTypeAdapter(RecordingSchedule::class.java, RecordingSchedule.Deserializer())
            .registerTypeAdapter(AccountTariffsList::class.java, AccountTariffsListDeserializer())
            .registerTypeAdapter(PartnerInfo::class.java, PartnerInfoDeserializer())
            .registerTypeAdapter(ServerObjectedArray::class.java, ServerArrayDeserializer())
            .create()

        /** Plain Gson (no API adapters), for the app's own JSON. */
        @get:JvmName("defaultGsonInstance")
        val defaultGson: Gson = GsonBuilder().registerTypeAdapter(Date::class.java, dateAdapter)
            .registerTypeAdapter(RecordingSchedule::class.java, RecordingSchedule.Deserializer()).create()

        @JvmStatic
        fun getDefaultGson(): Gson = defaultGson

        @JvmStatic
        fun toJson(src: Any?): String = gson.toJson(src)

        @JvmStatic
        fun <T> fromJson(json: String?, type: Class<T>): T? = gson.fromJson(json, type)

        @JvmStatic
        fun <T> fromJson(json: String?, type: Type): T? = gson.fromJson(json, type)

        inline fun <reified T> fromJson(json: String?): T? =
            gson.fromJson(json, object : com.google.gson.reflect.TypeToken<T>() {}.type)

        /**
         * API v4 batch replies carry a JSON text as a string; Retrofit must get it as a JSON string
         * value.
         */
        @JvmStatic
        fun needWrapStringResult(url: HttpUrl): Boolean = url.encodedPath.contains("batch")

        /**
         * API v5 list replies {"items": [...]} are given as the bare list, except for the
         * endpoints whose reply class keeps the wrapper.
         */
        @JvmStatic
        fun isItemsStripAllowed(url: HttpUrl): Boolean {
            val path = url.encodedPath
            return ITEMS_KEPT.none { path.contains(it) }
        }

        private val ITEMS_KEPT = listOf(
            "/face_events", "/notification_settings", "/wifi", "/archive_timeline", "/device_models",
        )

        /** [minutes] as milliseconds: the longest a synchronous call waits. */
        @JvmStatic
        fun modifiedTimeout(minutes: Int): Long = TimeUnit.MINUTES.toMillis(minutes.toLong())
    }
}
