/*
 * Three input kinds: plain text, email and password.
 */
package app.simpleui

enum class InputKind { TEXT, EMAIL, PASSWORD }
