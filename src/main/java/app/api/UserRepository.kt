package app.api

import app.ui.common.AsyncLiveData
import com.zentarix.sdk.network.data.v4.User
import kotlinx.coroutines.flow.Flow
import user.model.AppUser
import user.model.UserSlice

/**
 * Хранилище данных пользователя [User]
 */
interface UserRepository {
    /**
     * [LiveData] с данными пользователя
     */
    val appUserLiveData: AsyncLiveData<AppUser>

    /**
     * Flow of UserSlice values, so collectors receive each later value as it is emitted.
     */
    val api5UserFlow: Flow<UserSlice>
    val api5User: UserSlice?

    /**
     * Null until the live data holds a value, or when that value carries no user.
     */
    val userOrNull: User?
        get() = appUserLiveData.getValue().value?.user

    /**
     * Обновить данные [User]
     */
    fun requestUserUpdate()

    /**
     * Удалить данные [User]
     */
    suspend fun deleteUser()

    /**
     * Обновить данные [User]
     */
    fun updateUser(user: User)
}
