/*
 * Marks which preview loader, static or animation, a result belongs to.
 */
package app.events

enum class LoaderType { STATIC_LOADER, ANIMATION_LOADER }
