/*
 * Maps each supported language to a Locale, serialized by Gson as "0" or "1".
 */
package vn.wellaren.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.Locale

enum class Language(val locale: Locale) {
    @Expose
    @SerializedName("0")
    VIETNAMESE(Locale("vi")),

    @Expose
    @SerializedName("1")
    ENGLISH(Locale("en"));

    /**
     * Yields "vi" or "en", not the enum constant name.
     */
    override fun toString(): String {
        return locale.language
    }
}
