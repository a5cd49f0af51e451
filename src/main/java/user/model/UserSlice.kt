/*
 * Gson-mapped user record with id, login, do-not-disturb expiry, balance and an options map,
 * exposed through OptionControlled and NotificationStatus. Getters derive a decimal balance and
 * billing feature switches from these fields.
 */
package user.model

import com.google.gson.annotations.SerializedName
import com.zentarix.sdk.network.data.v5.user.NotificationStatus
import com.zentarix.sdk.network.data.v5.user.OptionControlled
import java.math.BigDecimal

data class UserSlice(
    @SerializedName("id")
    val id: String,
    @SerializedName("login")
    val login: String,
    @SerializedName("dnd_until")
    override val dndExpiresAt: Float,
    @SerializedName("balance_info")
    val balanceInfo: BillingInfo,
    @SerializedName("options")
    override val options: Map<String, *>,
) : OptionControlled, NotificationStatus  {

    /**
     * The stored balance is read with scale 2, so a balance of 12345 gives 123.45.
     */
    val balanceAmount: BigDecimal
        get() = BigDecimal.valueOf(balanceInfo.balance, 2)

    /**
     * A missing key, a null value or a value that is not a Boolean reads as false; the two getters
     * below follow the same rule.
     */
    val isBalanceEnabled: Boolean
        get() = options["mobile_apps>android>billing>balance>enabled"] as? Boolean == true

    val isMyAccountEnabled: Boolean
        get() = options["mobile_apps>android>billing>my_account>enabled"] as? Boolean == true

    val isPlanManagerEnabled: Boolean
        get() = options["mobile_apps>android>billing>plan_manager>enabled"] as? Boolean == true

    data class BillingInfo(
        @SerializedName("balance")
        val balance: Long,
    )

    companion object
}
