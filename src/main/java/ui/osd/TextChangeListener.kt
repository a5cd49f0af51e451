/*
 * Callback that receives a row's id and its edited text after each change.
 */
package ui.osd

fun interface TextChangeListener {

    fun onTextChange(id: ItemId, text: CharSequence)
}
