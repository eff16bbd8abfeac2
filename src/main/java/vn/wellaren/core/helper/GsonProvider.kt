/*
 * Holds one shared Gson that is built on first use. It parses dates in day/month/year form, reads
 * and writes only @Expose fields, pretty-prints and parses leniently.
 */
package vn.wellaren.core.helper

import com.google.gson.Gson
import com.google.gson.GsonBuilder

class GsonProvider {

    companion object {

        @Volatile
        private var cachedInstance: Gson? = null

        val instance: Gson
            get() {
                // Quick path: a volatile read skips the lock once the instance exists. The check
                // is repeated inside the lock, so concurrent first callers store just one
                // instance.
                cachedInstance?.run { return this }

                return synchronized(this) {
                    cachedInstance ?: run {
                        val instance: Gson = GsonBuilder()
                            .setDateFormat("dd/MM/yyyy HH:mm:ss")
                            .excludeFieldsWithoutExposeAnnotation()
                            .setPrettyPrinting()
                            .setLenient()
                            .create()

                        cachedInstance = instance
                        instance
                    }
                }
            }
    }
}
