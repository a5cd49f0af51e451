package locale

/**
 * Провайдер локали
 */
interface LocaleProvider {
    /**
     * Locale.current reads index 0, so this list must not be empty.
     */
    val supportedLocales: List<PlatformLocale>

    // локаль по тегу
    fun forLanguageTag(languageTag: String): PlatformLocale
}
