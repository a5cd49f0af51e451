package values

/**
 * A value held in the Koin container under a name (app state, list size type, cloud info, app
 * version, ...): read with get() or value, replaced with set() or value =.
 */
open class MutableValue<T>(initial: T) {
    @Volatile
    var value: T = initial

    fun get(): T = value

    fun set(newValue: T) {
        value = newValue
    }

    override fun toString(): String = "MutableValue($value)"
}
