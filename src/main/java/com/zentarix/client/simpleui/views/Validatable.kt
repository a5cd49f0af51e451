/*
 * Declares one method, validate, which takes no arguments and returns a Boolean.
 */
package com.zentarix.client.simpleui.views

interface Validatable {
  fun validate(): Boolean
}
