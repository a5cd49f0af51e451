/*
 * Describes List<T> as a reflection ParameterizedType with no owner, so that a type-based
 * deserializer such as Gson can be given the element class at runtime.
 */
package com.zentarix.sdk.network.utils

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlin.reflect.KClass

class ListOfJson<T : Any>(wrapper: KClass<T>) : ParameterizedType {
    private val wrapped: KClass<*> = wrapper

    override fun getActualTypeArguments(): Array<Type> {
        return arrayOf(wrapped.java)
    }

    override fun getOwnerType(): Type? {
        return null
    }

    override fun getRawType(): Type {
        return List::class.java
    }
}
