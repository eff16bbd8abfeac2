/*
 * Parses an issue date with pattern MM/yy in the SDK's language locale. A date that cannot be
 * parsed throws IllegalArgumentException, so an Rx chain built on this Callable ends in error.
 */
package app.payment.card.validation

import java.util.Date
import java.util.concurrent.Callable
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import app.payment.util.DateParser

class IssueDateParseTask(private val issueDate: String) : Callable<Date> {
    override fun call(): Date =
        DateParser.parseDate(
            issueDate,
            "MM/yy",
            WellarenPaymentSDK.getInstance().paymentOption.language.locale
        ) ?: throw IllegalArgumentException("Invalid date: $issueDate")
}
