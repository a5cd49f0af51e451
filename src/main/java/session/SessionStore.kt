package session

/** Values kept for the running session only (cleared with the process). */
interface SessionStore {
    operator fun get(key: String): Any?
    operator fun set(key: String, value: Any?)
    fun clear()
}

class SessionStoreImpl : SessionStore {
    private val values = java.util.concurrent.ConcurrentHashMap<String, Any>()

    override fun get(key: String): Any? = values[key]

    override fun set(key: String, value: Any?) {
        if (value == null) values.remove(key) else values[key] = value
    }

    override fun clear() = values.clear()
}
