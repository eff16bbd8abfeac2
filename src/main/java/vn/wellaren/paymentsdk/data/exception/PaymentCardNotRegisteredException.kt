/*
 * A single shared error instance that pairs code 10234 with the card-not-registered message
 * resource.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

internal object PaymentCardNotRegisteredException : WellarenException(
    code = 10234,
    messageResId = R.string.text_payment_card_not_registered
)
