package vn.wellaren.paymentsdk.data.model

import android.os.Build

/**
 * Find Payment Method by method type
 */
inline fun List<PaymentMethod>.findPaymentMethod(type: Int) : PaymentMethod? {
    // Returns the first match in list order, so a duplicate type later in the list is never
    // returned; an empty list gives null.
    this.forEach {
        if (it.type == type) return it
    }
    return null
}

/**
 * Return list of PaymentMethod#Bank
 */
fun PaymentMethod.getBanks() : List<Bank> {
    return if (this is PaymentMethod.DomesticCard ||
        this is PaymentMethod.InternationalCard ||
        this is PaymentMethod.Token ||
        this is PaymentMethod.Recurring ||
        this is PaymentMethod.Installment) {
        // Only these subtypes are known to carry banks; any other method yields an empty list
        // rather than null.
        this.banks
    } else emptyList()
}

/**
 * Vector drawable from Android N on, image drawable before that
 */
fun getDrawable(vectorDrawable: Int, imageDrawable: Int): Int {
    // API 24 is the cutoff: below it the image resource id is returned.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) imageDrawable else vectorDrawable
}
