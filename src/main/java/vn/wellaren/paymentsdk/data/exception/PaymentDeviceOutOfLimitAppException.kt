/*
 * An error with the fixed code 10248 whose message text is supplied on each throw.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException

internal class PaymentDeviceOutOfLimitAppException(message: String) : WellarenException(
    code = 10248,
    message = message
)
