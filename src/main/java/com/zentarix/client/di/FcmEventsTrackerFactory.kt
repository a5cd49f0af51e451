/*
 * Creates an FcmEventsTracker through its no-argument constructor each time Koin runs this
 * definition. The scope and the parameters play no part.
 */
package com.zentarix.client.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import tracking.FcmEventsTracker

private object FcmEventsTrackerFactory : (Scope, ParametersHolder) -> FcmEventsTracker {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): FcmEventsTracker {
        return FcmEventsTracker()
    }
}
