package app.core

import scope.Scope

interface ValueSerializerHolder {

    /**
     * Typed as Scope; implementations decide what it holds.
     */
    val valueSerializer: Scope
}
