package locale

/**
 * Класс абстракции локали платформы
 */
interface PlatformLocale {

    /**
     * JvmLocale fills this with a BCP 47 tag, for example en-US.
     */
    val languageTag: String

    val language: String
}
