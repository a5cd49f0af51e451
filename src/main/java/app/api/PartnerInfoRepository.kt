package app.api

import app.ui.common.AsyncLiveData
import com.zentarix.sdk.network.data.v4.PartnerInfo

/**
 * Хранилище информации о партнерах
 */
interface PartnerInfoRepository {
    /**
     * [LiveData] c информацией о партнерах
     */
    val partnerInfoLiveData: AsyncLiveData<PartnerInfo>

    /**
     * Обновить данные [partnerInfoLiveData]
     */
    fun requestPartnerInfoUpdate()
}
