package vn.wellaren.core.service

import android.graphics.Bitmap

/** Interface for caching image Bitmaps. */
internal interface BitmapCache {

    /** @return The name of this cache.  */
    val name: String

    fun containsKey(key: String): Boolean

    /**
     * May return null, so callers must handle a key with no cached Bitmap.
     */
    operator fun get(key: String): Bitmap?

    /**
     * Cache a Bitmap for the given key.
     *
     * @param key The string key for this Bitmap.
     * @param bitmap The Bitmap to be cached.
     */
    fun save(key: String, bitmap: Bitmap)

    /** Clear all Bitmap entries.  */
    fun clear()
}
