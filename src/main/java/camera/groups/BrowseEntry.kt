/*
 * Base for browse list rows; each subclass fixes its EntryType tag.
 */
package camera.groups

sealed class BrowseEntry(val type: EntryType) {
    enum class EntryType {
        CATEGORY,
        FOLDER,
        CAMERA,
        EXPANDER
    }
}
