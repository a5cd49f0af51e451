/*
 * Declares a final class here, with no fields, methods or constructors.
 */
package com.zentarix.client.utility.kt;

public final class EmptyUtilityThree {
}
