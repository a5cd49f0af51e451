package com.zentarix.client.simpleui.validatoredit.model

/** What the validated field shows beside its input: nothing, a retry countdown, or a forced action. */
sealed class ExtraState

/** Nothing extra is shown. */
object IdleState : ExtraState()

/** The extra action is shown whatever the countdown says. */
object ForcedState : ExtraState()
