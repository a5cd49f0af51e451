package app.serialization

import kotlinx.serialization.descriptors.d_2

/**
 *  Интерфейс с возможностью получать описатель модели данных
 */
interface DescribedSerializer<T> {

    /**
     * Описатель сериализуемой модели
     */
    val descriptor: d_2
}
