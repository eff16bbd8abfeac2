/*
 * A single shared error instance that pairs code 10219 with the text_payment_invalid_account
 * message resource.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

internal object PaymentInvalidAccountException : WellarenException(
    code = 10219,
    messageResId = R.string.text_payment_invalid_account
)
