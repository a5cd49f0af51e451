/*
 * Two button styles; the renderer picks a regular or a text-button view.
 */
package app.simpleui

sealed class ButtonType {
    object RegularButtonType : ButtonType()
    object TextButtonType : ButtonType()
}
