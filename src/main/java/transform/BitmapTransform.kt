package transform

import android.graphics.Bitmap
import coil.size.Size

/**
 * Трансформация для изображений.
 *
 */
interface BitmapTransform {
    /**
     * Возвращает [Bitmap] с трансформированным изображением.
     *
     * @param input изображение
     * @param size размеры для трансформированного [Bitmap]
     */
    suspend fun transform(input: Bitmap, size: Size): Bitmap

    /**
     * Возвращает ключ конкретно этой трансформации
     */
    fun key(): String
}
