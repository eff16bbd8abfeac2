/*
 * An error with the fixed code 10247 whose message text is supplied on each throw.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException

internal class PaymentCardOutOfLimitAppException(message: String) : WellarenException(
    code = 10247,
    message = message
)
