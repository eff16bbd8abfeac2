package app.payment.util

import android.content.Intent
import android.net.Uri
import java.util.Locale

/**
 * Utility for building deep link Intents used by the app.
 */
object DeepLinks {

    /** Build VIEW Intent for general deep links. */
    fun buildIntent(uri: Uri): Intent = Intent(Intent.ACTION_VIEW, uri)

    /** Build URI for CC payment deep link. */
    fun buildCcPaymentUri(url: String, locale: Locale): Uri {
        // Both parameters are appended with an empty name, giving a query like
        // "?=cc-payment&=en_US"; the receiver reads them by order, not by key.
        return Uri.parse(url).buildUpon()
            .appendQueryParameter("", "cc-payment")
            .appendQueryParameter("", locale.toString())
            .build()
    }

    /** Build URI for account deep link. */
    fun buildAccountUri(url: String, locale: Locale): Uri {
        return Uri.parse(url).buildUpon()
            .appendQueryParameter("", "wellaren-account")
            .appendQueryParameter("", locale.toString())
            .build()
    }

    /** Build URI for Bank payment deep link. */
    fun buildBankPaymentUri(url: String, locale: Locale): Uri {
        return Uri.parse(url).buildUpon()
            .appendQueryParameter("", "bank-payment")
            .appendQueryParameter("", locale.toString())
            .build()
    }
}
