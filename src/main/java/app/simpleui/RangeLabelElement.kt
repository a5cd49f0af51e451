/*
 * Start and end texts with click actions for RangeLabelView; the key comes from elementId instead
 * of the base class key, which is null.
 */
package app.simpleui

class RangeLabelElement protected constructor() : Element(null) {

    override val key: String?
        get() = elementId
    lateinit var startText: CharSequence
        private set
    lateinit var endText: CharSequence
        private set
    lateinit var startAction: () -> Unit
        private set
    lateinit var endAction: () -> Unit
        private set

    private var elementId: String? = null

}
