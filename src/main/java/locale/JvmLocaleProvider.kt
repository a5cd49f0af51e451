/*
 * Supplies JVM locales: the default locale is the only supported one, and tag lookup goes through
 * Locale.forLanguageTag.
 */
package locale

import java.util.Locale

/**
 * Провайдер локали
 */
class JvmLocaleProvider : LocaleProvider {
    override val supportedLocales: List<PlatformLocale>
        get() = listOf(JvmLocale(Locale.getDefault()))

    override fun forLanguageTag(languageTag: String): PlatformLocale =
        JvmLocale(Locale.forLanguageTag(languageTag))
}
