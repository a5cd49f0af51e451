/*
 * Style and text for ProgressView; the key comes from elementId, not from the constructor's null.
 */
package app.simpleui

class ProgressElement protected constructor() : Element(null) {

    override val key: String?
        get() = elementId
    var style: Int = 0
        private set
    lateinit var text: CharSequence
        private set

    private var elementId: String? = null

}
