package app.api

import app.ui.common.AsyncLiveData
import login.LoginData

/**
 * Хранилище данных пользователя полученных после авторизации
 */
interface LoginDataRepository {
    /**
     * [LiveData] c данными пользователя, полученных после авторизации
     */
    val afterLoginDataLiveData: AsyncLiveData<LoginData>

    /**
     * Обновить данные [LoginData]
     */
    fun requestLoginDataUpdate()
}
