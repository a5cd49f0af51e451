/*
 * Reflection helpers key a class's declared fields by their SerializedName value or else their
 * field name. Lenient Gson lookups return null or a default instead of throwing when a node has
 * the wrong shape.
 */
package com.zentarix.sdk.network.utils

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName
import java.util.concurrent.atomic.AtomicReference

/**
 * Reads every field declared on the runtime class, making private ones accessible first; inherited
 * fields are not included. If two keys are equal, toMap keeps the later field's value.
 */
fun Any.asFieldToValueMapWithRegardToSerializedName(): Map<String, Any?> {
    return javaClass.declaredFields.map { field ->
        val annotation = field.getAnnotation(SerializedName::class.java)
        if (!field.isAccessible) {
            field.isAccessible = true
        }
        (annotation?.value ?: field.name) to field.get(this)
    }
        .toMap()
}

fun Class<*>.getDeclaredFieldNamesWithRegardToSerializedName() =
    declaredFields.map { field ->
        val annotation = field.getAnnotation(SerializedName::class.java)
        annotation?.value ?: field.name
    }

fun <T> AtomicReference<T>.modifyImmutable(f: (T) -> T) {
    set(f(get()))
}

/**
 * Returns null rather than throwing when the element is not a T, for example a JsonArray requested
 * as a JsonObject.
 */
inline fun <reified T : JsonElement> JsonElement.opt(): T? {
    return this as? T
}

fun JsonElement.optArray() = opt<JsonArray>()

fun JsonElement.optObject() = opt<JsonObject>()

fun JsonElement.optElement(key: String): JsonElement? {
    return optObject()?.get(key)
}

/**
 * Returns null for a missing key or for a value that is not a primitive, such as a nested object.
 */
fun JsonElement.optString(key: String): String? {
    val element = optElement(key)
    return element?.opt<JsonPrimitive>()?.asString
}

/**
 * A missing key, a receiver that is not an object, a value that is not a primitive, or a
 * conversion that throws all give defaultValue; optInt and optFloat behave the same way.
 */
fun JsonElement.optBoolean(key: String, defaultValue: Boolean = false): Boolean {
    return runCatching {
        optElement(key)?.opt<JsonPrimitive>()?.asBoolean ?: defaultValue
    }.getOrElse { _ -> defaultValue }
}

fun JsonElement.optInt(key: String, defaultValue: Int = 0): Int {
    return runCatching {
        optElement(key)?.opt<JsonPrimitive>()?.asInt ?: defaultValue
    }.getOrElse { _ -> defaultValue }
}

fun JsonElement.optFloat(key: String, defaultValue: Float = 0F): Float {
    return runCatching {
        optElement(key)?.opt<JsonPrimitive>()?.asFloat ?: defaultValue
    }.getOrElse { _ -> defaultValue }
}
