/*
 * An error with the fixed code 10249 whose message text is supplied on each throw.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException

internal class PaymentCardTranstypeOutOfLimitException(message: String) : WellarenException(
    code = 10249,
    message = message
)
