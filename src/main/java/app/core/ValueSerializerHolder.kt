/*
 * Holds a Koin Scope, exposed under the name valueSerializer.
 */
package app.core

import org.koin.core.scope.Scope

interface ValueSerializerHolder {

    val valueSerializer: Scope
}
