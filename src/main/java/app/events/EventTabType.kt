/*
 * Kinds of tab the events pager can show, one fragment each.
 */
package app.events

enum class EventTabType { COMMON, FACES }
