/*
 * Hint, mask and allowed characters that are handed to PhoneNumberValidator when rendered.
 */
package app.simpleui

class MaskedInputElement protected constructor() : Element(null) {

    lateinit var hint: CharSequence
        private set
    lateinit var mask: String
        private set
    lateinit var allowedChars: Set<Char>
        private set

}
