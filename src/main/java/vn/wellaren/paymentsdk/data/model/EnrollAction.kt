/*
 * Names the enrollment steps. Gson writes each constant's name, while value holds a separate
 * integer.
 */
package vn.wellaren.paymentsdk.data.model

import com.google.gson.annotations.SerializedName

enum class EnrollAction(val value: Int) {
    @SerializedName("CONSUMER_AUTHENTICATION") CONSUMER_AUTHENTICATION(1),
    @SerializedName("VALIDATE_CONSUMER_AUTHENTICATION") VALIDATE_CONSUMER_AUTHENTICATION(2),
    @SerializedName("TOKEN_CREATE") TOKEN_CREATE(3),

}
