/*
 * A shared error instance for the expiry-date message; it shares code 10218 with
 * PaymentInvalidCardIssuanceDateException, so only the message resource differs.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

internal object PaymentInvalidCardExpirationDateException : WellarenException(
    code = 10218,
    messageResId = R.string.text_payment_invalid_card_expiry_date
)
