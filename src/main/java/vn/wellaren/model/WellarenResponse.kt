/*
 * Generic response envelope that Gson fills with a code, typed data and a message; data stays null
 * when absent.
 */
package vn.wellaren.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class WellarenResponse<T> {
    @Expose
    @SerializedName("Code")
    var code: Int = 0

    @Expose
    @SerializedName("Data")
    var data: T? = null

    @Expose
    @SerializedName("Message")
    val message: String = ""
}
