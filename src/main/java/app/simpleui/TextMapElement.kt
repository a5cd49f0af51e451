/*
 * Title and string-keyed text map, shown as a dropdown menu view.
 */
package app.simpleui

class TextMapElement protected constructor() : Element(null) {

    lateinit var textMap: @JvmSuppressWildcards Map<String, CharSequence>
        private set
    lateinit var title: CharSequence
        private set

}
