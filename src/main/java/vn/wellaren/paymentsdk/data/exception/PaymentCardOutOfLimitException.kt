/*
 * An error with the fixed code 10246 whose message text is supplied on each throw.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException

internal class PaymentCardOutOfLimitException(message: String) : WellarenException(
    code = 10246,
    message = message
)
