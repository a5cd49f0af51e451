package app.serialization

import kotlinx.serialization.descriptors.SerialDescriptor

/**
 *  Интерфейс с возможностью получать описатель модели данных
 */
interface DescribedSerializer<T> {

    /**
     * Описатель сериализуемой модели
     */
    val descriptor: SerialDescriptor
}
