package com.zentarix.client.ui.wizard.methods.wired

/**
 * Why a wired camera did not connect: the camera was not seen in time (TIMEOUT) or anything else
 * (DEFAULT). Passed to the not-connected screen as a navigation argument.
 */
enum class ErrorType {
    DEFAULT,
    TIMEOUT,
}
