/*
 * Wraps a PlatformLocale and bases equality, hashing and toString only on its language tag.
 */
package locale

/**
 * Общий класс для работы с локалью платформы
 */
class Locale(val platformLocale: PlatformLocale) {
    constructor(languageTag: String) : this(LocaleProviderHolder.provider().forLanguageTag(languageTag))

    val language: String
        get() = platformLocale.language

    val languageTag: String
        get() = platformLocale.languageTag

    /**
     * Two wrappers tagged en-US are equal despite distinct platform objects.
     */
    override fun equals(other: Any?): Boolean = when {
        other == null -> false
        other !is Locale -> false
        this === other -> true
        else -> languageTag == other.languageTag
    }

    override fun hashCode(): Int = languageTag.hashCode()

    override fun toString(): String = languageTag

    companion object {

        /**
         * Reads the provider's first supported locale and wraps it anew on each access.
         */
        val current: Locale get() = Locale(LocaleProviderHolder.provider().supportedLocales[0])
    }
}
