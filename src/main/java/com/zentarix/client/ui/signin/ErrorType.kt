/*
 * Kinds of failure that ResetPasswordPhase.Error can carry.
 */
package com.zentarix.client.ui.signin

enum class ErrorType {
    EmptyEmail,
    InvalidEmail,
    UserNotFound,
    Generic,
}
