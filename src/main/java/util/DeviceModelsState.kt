package util

/** URL helpers of the legacy event model. */
object DeviceModelsState {
    /** The url as given when it has a scheme; otherwise scheme://url. */
    @JvmStatic
    fun withScheme(url: String, scheme: String): String =
        if (url.contains("://")) url else "$scheme://${url.removePrefix("//")}"
}
