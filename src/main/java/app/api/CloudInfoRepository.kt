package app.api

import app.ui.common.AsyncLiveData
import com.zentarix.sdk.network.data.v5.CloudInfo

/**
 * Хранилище информации об api сервисах
 */
interface CloudInfoRepository {
    /**
     * [LiveData] c информацией об api сервисах
     */
    val cloudInfoLiveData: AsyncLiveData<List<CloudInfo>>

    /**
     * Обновить данные [cloudInfoLiveData]
     */
    fun requestCloudInfoUpdate()
}
