/*
 * Parses a partner info JSON object into PartnerInfo. The "account_types" property is read with
 * the shared Gson, and the service entry with id "_default" is removed. The two-factor login URL
 * is kept only when the "2fa_login" flag is true.
 */
package com.zentarix.sdk.network.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.zentarix.sdk.network.data.v4.AccountType
import com.zentarix.sdk.network.data.v4.PartnerInfo
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import com.zentarix.sdk.network.utils.AccountTypesObjectedArray
import com.zentarix.sdk.network.utils.optElement
import java.lang.reflect.Type

/**
 * Кастомный десериалайзер для [PartnerInfo].
 * */
internal class PartnerInfoDeserializer : JsonDeserializer<PartnerInfo> {
  override fun deserialize(
    json: JsonElement,
    typeOfT: Type,
    context: JsonDeserializationContext
  ): PartnerInfo {
    val accountTypesElement = json.optElement("account_types")

    // The result is null when "account_types" is absent, and the safe call below then leaves the
    // filtered list empty.
    val accountTypesObjected = ZentarixNetworkSdk.gson.fromJson(accountTypesElement, AccountTypesObjectedArray::class.java)

    val filteredTypes = ArrayList<AccountType>()
    accountTypesObjected?.forEach {
      // исключить служебный тип
      if (it.id != "_default") filteredTypes.add(it)
    }

    val accountTypes = AccountTypesObjectedArray(filteredTypes)
    // A missing flag and a false flag both give false, so "2fa_login_url" is ignored and the URL
    // stays null even if the server sends one.
    val twoFaLoginEnabled = json.optElement("2fa_login")?.asBoolean == true
    val twoFaLoginUrl = if(twoFaLoginEnabled) json.optElement("2fa_login_url")?.asString else null

    return PartnerInfo(
        web = json.optElement("web")?.asString,
        accountTypes = accountTypes,
        twoFaLoginUrl = twoFaLoginUrl

      )
  }
}
