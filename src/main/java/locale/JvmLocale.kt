/*
 * Adapts java.util.Locale to PlatformLocale, reading the tag and language from it on each access.
 */
package locale

import java.util.Locale

/**
 * Класс абстракции локали платформы
 */
class JvmLocale(
    val javaLocale: Locale,
) : PlatformLocale {
    override val languageTag: String
        get() = javaLocale.toLanguageTag()

    override val language: String
        get() = javaLocale.language
}
