/*
 * Three stages of a password reset, in declaration order: Input, Loading and Success.
 */
package com.zentarix.client.ui.signin

enum class ResetPasswordStage {
	Input,
	Loading,
	Success,
}
