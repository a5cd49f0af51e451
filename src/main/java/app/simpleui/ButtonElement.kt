package app.simpleui

/**
 * The id becomes the key and view tag; never marked required.
 */
class ButtonElement(id: String, val label: CharSequence, val buttonType: ButtonType) : RequirableElement(id), ButtonModel {
    /** The button shows its label. */
    override val title: CharSequence get() = label
}
