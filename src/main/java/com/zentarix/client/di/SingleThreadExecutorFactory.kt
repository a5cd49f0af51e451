/*
 * Creates a new single-thread ExecutorService on each call; tasks submitted to one instance run
 * one at a time in submission order.
 */
package com.zentarix.client.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object SingleThreadExecutorFactory : Function2<Scope, ParametersHolder, ExecutorService> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ExecutorService =
        Executors.newSingleThreadExecutor()
}
