package locale

/**
 * Holds the platform's locale provider that Locale builds its locales with; on this JVM platform
 * it is the JvmLocaleProvider.
 */
object LocaleProviderHolder {
    private val provider: LocaleProvider = JvmLocaleProvider()

    fun provider(): LocaleProvider = provider
}
