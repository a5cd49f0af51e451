@file:JvmName("JsonListUtils")

package com.zentarix.sdk.network.utils

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * An API v5 list reply may come as {"items": [...]} (with paging fields beside it): this gives
 * the bare array in that case and the element unchanged otherwise.
 */
fun stripJsonList(element: JsonElement): JsonElement {
    val obj = element as? JsonObject ?: return element
    return obj.get("items") as? JsonArray ?: element
}

/**
 * API v4 sends some lists as objects keyed by index or id ({"0": {...}, "1": {...}}): this gives
 * them as an array of the values, each keeping its key as "_key".
 */
fun JsonObject.objectToArray(): JsonArray {
    val array = JsonArray()
    entrySet().forEach { (key, value) ->
        if (value is JsonObject) {
            val copy = value.deepCopy()
            if (!copy.has("_key")) copy.addProperty("_key", key)
            array.add(copy)
        } else {
            array.add(value)
        }
    }
    return array
}

/**
 * Orders an array of objects by their "order" field (then "_key" when numeric); items without
 * either keep their place.
 */
fun JsonArray.orderedArray(): JsonArray {
    val items = toList()
    fun orderOf(e: JsonElement): Double? {
        val o = e as? JsonObject ?: return null
        o.get("order")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.let { return it.asDouble }
        return o.get("_key")?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull()
    }
    if (items.any { orderOf(it) == null }) return this
    val sorted = JsonArray()
    items.sortedBy { orderOf(it) }.forEach { sorted.add(it) }
    return sorted
}
