/*
 * A single shared error instance that pairs code 10105 with the text_payment_card_not_supported
 * message resource.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

internal object PaymentFeeCardNotSupportException: WellarenException(
    code = 10105,
    messageResId = R.string.text_payment_card_not_supported
)
