/*
 * A shared error instance with code 10104; it shares text_payment_invalid_card_info with
 * PaymentInvalidCardInfoException, so only the code tells them apart.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

internal object PaymentFeeDetectBankCodeFailureException : WellarenException(
    code = 10104,
    messageResId = R.string.text_payment_invalid_card_info
)
