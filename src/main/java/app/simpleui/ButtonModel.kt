package app.simpleui

/** What a form button shows. */
interface ButtonModel {
    val title: CharSequence
}
