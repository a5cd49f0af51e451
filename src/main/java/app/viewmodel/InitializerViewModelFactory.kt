/*
 * A ViewModel factory that builds instances by matching the requested class against its registered
 * initializers. Each initializer receives the creation extras.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class InitializerViewModelFactory(
    private vararg val initializers: ViewModelInitializer<*>
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: ViewModel? = null
        // The loop does not stop at a match, so with duplicates the last matching initializer
        // wins. Classes are compared by exact equality, not by subclass.
        for (initializer in initializers) {
            if (initializer.clazz == modelClass) {
                viewModel = initializer.initializer(extras) as? ViewModel
            }
        }

        // Throws IllegalArgumentException when nothing matches or when the initializer's result is
        // not a ViewModel.
        requireNotNull(viewModel) { "No initializer set for given class ${modelClass.name}" }

        @Suppress("UNCHECKED_CAST")
        return viewModel as T
    }
}
