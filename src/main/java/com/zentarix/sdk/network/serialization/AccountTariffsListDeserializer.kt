/*
 * Builds one AccountTariffsList from a JSON object. It parses the "standard" and "custom"
 * properties separately with the SDK's shared Gson and joins them, standard tariffs first.
 */
package com.zentarix.sdk.network.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.zentarix.sdk.network.data.v4.AccountTariff
import com.zentarix.sdk.network.data.v4.AccountTariffsList
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.utils.AccountTariffsObjectedArray
import com.zentarix.sdk.network.utils.optElement
import java.lang.reflect.Type

/**
 * Кастомный десериалайзер для [AccountTariffsList].
 * Берет свойства "standard" и "custom", всё из них собирает в один список.
 * */
internal class AccountTariffsListDeserializer : JsonDeserializer<AccountTariffsList> {
  override fun deserialize(
    json: JsonElement,
    typeOfT: Type,
    context: JsonDeserializationContext
  ): AccountTariffsList {

    fun getTariffsByKey(key: String): ArrayList<AccountTariff> {
      // A missing key gives a null element, which Gson turns into a null result. The elvis then
      // substitutes an empty list, so a response carrying only one of the two groups still parses.
      val element = json.optElement(key)
      return ZentarixNetworkSdk.gson.fromJson(element, AccountTariffsObjectedArray::class.java)
        ?: AccountTariffsList(emptyList())
    }

    val standardTariffs = getTariffsByKey("standard")
    val customTariffs = getTariffsByKey("custom")

    return AccountTariffsList(standardTariffs + customTariffs)
  }
}
