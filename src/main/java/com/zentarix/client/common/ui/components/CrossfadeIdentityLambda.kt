package com.zentarix.client.common.ui.components

// Default content key: the state itself.
internal object CrossfadeIdentityLambda : (Any?) -> Any? {
    /**
     * A null state yields a null key.
     */
    override fun invoke(value: Any?): Any? = value
}
