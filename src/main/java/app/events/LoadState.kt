/*
 * Progress stages of a load, from unknown through to done.
 */
package app.events

enum class LoadState { UNKNOWN, IN_PROGRESS, SUCCESS, FAILED}
