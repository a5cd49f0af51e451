package com.zentarix.sdk.network.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.utils.ListOfJson
import com.zentarix.sdk.network.utils.objectToArray
import com.zentarix.sdk.network.utils.optArray
import com.zentarix.sdk.network.utils.optObject
import com.zentarix.sdk.network.utils.orderedArray
import java.lang.reflect.Type
import kotlin.reflect.KClass

/**
 * Десериализатор списка, который в JSON может прийти как объектом, так и массивом.
 *
 * Работа разбита на несколько шагов
 * 1. Адаптация JSON объекта к массиву _[objectToArray]_
 * _({"obj1":{...},"obj2":{...},"obj3":{...}} => [{...},{...},{...}])_
 * 2. Упорядочивание массива [orderedArray]
 * 3. Стандартный парсинг в список элементов [tClass]
 * 4. Создание [holderClass] его первым конструктором из полученного списка
 * */
internal class ObjectedArrayDeserializer<T : Any>(
  private val tClass: KClass<T>,
  private val holderClass: KClass<*>
) : JsonDeserializer<List<*>> {

  override fun deserialize(
    json: JsonElement,
    typeOfT: Type,
    context: JsonDeserializationContext
  ): List<*> {
    var element: JsonElement = json

    // Only a JSON object is turned into an array. An incoming array is left as is.
    json.optObject()?.objectToArray()?.let { element = it }
    // Ordering applies to any array here, whether it came in as an array or was converted from an
    // object.
    element.optArray()?.orderedArray()?.let { element = it }

    val typeList = ListOfJson(tClass)
    // Items are parsed with the shared Gson instance, not the passed context, so this deserializer
    // is not re-entered for them.
    val objectsList: List<*> = ZentarixNetworkSdk.gson.fromJson<List<*>>(element, typeList)

    // The holder's first constructor must take exactly this list. Otherwise call() throws.
    val constructor = holderClass.constructors.first()
    val listItemObject = constructor.call(objectsList)

    // Throws ClassCastException if the holder class is not a List.
    return listItemObject as List<*>
  }
}
