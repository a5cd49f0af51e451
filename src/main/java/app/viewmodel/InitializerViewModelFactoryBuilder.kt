/*
 * Collects initializers in the order they are added and packs them into an
 * InitializerViewModelFactory.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

class InitializerViewModelFactoryBuilder {

    private val initializers: MutableList<ViewModelInitializer<*>> = mutableListOf()

    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: (CreationExtras) -> T) {
        this.initializers.add(ViewModelInitializer(clazz.java, initializer))
    }

    /**
     * toTypedArray copies the list, so initializers added after build do not change factories
     * already built.
     */
    fun build(): ViewModelProvider.Factory =
        InitializerViewModelFactory(*initializers.toTypedArray())

}
