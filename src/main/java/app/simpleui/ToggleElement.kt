/*
 * Toggle element with no key that is never required, and whose title, description and checked
 * state are set only inside the class.
 */
package app.simpleui

class ToggleElement protected constructor() : RequirableElement(null, false) {

    var title: CharSequence? = null
        private set

    var description: CharSequence? = null
        private set

    var checked = false
        private set
}
