/*
 * A shared error instance with code 10241; its message resource is the same one
 * PaymentFeeDetectBankCodeFailureException uses.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

internal object PaymentInvalidCardInfoException : WellarenException(
    code = 10241,
    messageResId = R.string.text_payment_invalid_card_info
)
