package vn.wellaren.core.helper

/**
 * Lazily creates a single instance from the given creator on first use.
 */

open class SingletonProvider<out T : Any>(creator: () -> T) {

    private var creator: (() -> T)? = creator
    @Volatile
    private var instance: T? = null

    fun getInstance(): T {
        instance?.let { return it }

        return synchronized(this) {
            // The creator runs at most once under the lock; a throw leaves it in place for a
            // retry.
            instance ?: creator!!().also {
                instance = it
                // Dropping the creator releases whatever its lambda captured.
                creator = null
            }
        }
    }
}
