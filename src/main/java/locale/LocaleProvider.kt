package locale

/**
 * Провайдер локали
 */
interface LocaleProvider {
    /**
     * Locale2.current reads index 0, so this list must not be empty.
     */
    val supportedLocales: List<PlatformLocale>

    // локаль по тегу
    fun forLanguageTag2(languageTag: String): PlatformLocale
}
