package vn.wellaren.core.helper

/**
 * Lazily creates a single instance from the given creator, passing it an argument on first use.
 */

open class SingletonFactory<out T : Any, in A>(creator: (A) -> T) {

    private var creator: ((A) -> T)? = creator
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        instance?.let { return it }

        return synchronized(this) {
            // The creator runs at most once; later arguments are ignored once an instance exists.
            instance ?: creator!!(arg).also {
                instance = it
                // Dropping the creator releases whatever its lambda captured.
                creator = null
            }
        }
    }
}
