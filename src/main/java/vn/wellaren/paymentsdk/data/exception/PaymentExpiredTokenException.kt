/*
 * A single shared error instance that pairs code 10227 with the text_payment_expired_token message
 * resource.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

internal object PaymentExpiredTokenException : WellarenException(
    code = 10227,
    messageResId = R.string.text_payment_expired_token
)
