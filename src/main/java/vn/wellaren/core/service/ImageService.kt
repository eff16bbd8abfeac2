package vn.wellaren.core.service

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import io.reactivex.Observable
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Loads images (bank, app and token logos, QR codes) over HTTP and keeps decoded bitmaps in a
 * memory cache keyed by URL.
 *
 * The observables do the work on the subscribing thread; callers choose the scheduler.
 */
class ImageService(private val client: OkHttpClient = OkHttpClient()) {

    /**
     * Each instance has its own cache, so separate ImageService objects never share bitmaps.
     */
    private val cache: BitmapCache = MemoryBitmapCache()

    /**
     * Emits the cached bitmap for [url], or downloads, caches and emits it.
     */
    fun loadImage(url: String): Observable<Bitmap> = Observable.fromCallable {
        // On a miss the bitmap is saved only after a successful download. A failed download throws
        // IOException, the observable errors, and nothing is cached.
        cache[url] ?: download(url).also { cache.save(url, it) }
    }

    /**
     * Always downloads [url] and leaves the cache untouched, for images that change per request.
     */
    fun loadImageWithoutCache(url: String): Observable<Bitmap> = Observable.fromCallable {
        download(url)
    }

    fun clearCache() {
        cache.clear()
    }

    @Throws(IOException::class)
    private fun download(url: String): Bitmap {
        val request = Request.Builder().url(url).get().build()
        // The use block closes the response on every path, including the throws below.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for $url")
            val body = response.body() ?: throw IOException("Empty body for $url")
            // decodeStream returns null for bytes it cannot decode, which becomes an IOException
            // instead of a null bitmap.
            return body.byteStream().use { BitmapFactory.decodeStream(it) }
                ?: throw IOException("Cannot decode image from $url")
        }
    }

    /** An in-memory [BitmapCache] bounded by the bitmaps' size in kilobytes. */
    private class MemoryBitmapCache(
        maxKilobytes: Int = (Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()
    ) : BitmapCache {

        /**
         * The default limit is an eighth of the heap in kilobytes, e.g. a 256 MB heap gives 32768
         * KB.
         */
        private val lruCache = object : LruCache<String, Bitmap>(maxKilobytes) {
            // A 100x100 ARGB_8888 bitmap is 40000 bytes, or 39 KB. The minimum of 1 makes bitmaps
            // under 1 KB still count against the limit.
            override fun sizeOf(key: String, value: Bitmap): Int = maxOf(value.byteCount / 1024, 1)
        }

        override val name: String = "wellaren-image-memory-cache"

        /**
         * This goes through get, so a hit also marks the entry as recently used.
         */
        override fun containsKey(key: String): Boolean = lruCache.get(key) != null

        override fun get(key: String): Bitmap? = lruCache.get(key)

        override fun save(key: String, bitmap: Bitmap) {
            lruCache.put(key, bitmap)
        }

        override fun clear() {
            lruCache.evictAll()
        }
    }
}
