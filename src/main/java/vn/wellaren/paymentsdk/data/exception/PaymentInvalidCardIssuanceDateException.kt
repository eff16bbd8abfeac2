package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

/**
 * Code 10218, shared with the expiration-date exception; only the message differs.
 */
internal object PaymentInvalidCardIssuanceDateException : WellarenException(
    _cod = 10218,
    messageRes = R.string.text_payment_invalid_card_issuance_date
)
