package app.api

import app.ui.common.AsyncLiveData

/**
 * Хранилище данных состояния авторизации пользователя
 */
interface AuthStateRepository {
    /**
     * [LiveData] c данными состояния авторизации пользователя
     */
    val authStateLiveData: AsyncLiveData<Boolean>

    /**
     * Обновить данные о состоянии авторизации пользователя
     */
    fun checkAccessToken()

    /**
     * Установить состояние ошибки в null
     */
    fun nullifyError()
}
