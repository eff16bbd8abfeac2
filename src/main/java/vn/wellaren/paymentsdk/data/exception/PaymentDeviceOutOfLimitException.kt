/*
 * An error with the fixed code 10245 whose message text is supplied on each throw.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException

internal class PaymentDeviceOutOfLimitException(message: String) : WellarenException(
    code = 10245,
    message = message
)
