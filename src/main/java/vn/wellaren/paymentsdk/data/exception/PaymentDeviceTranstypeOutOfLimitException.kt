/*
 * An error with the fixed code 10250 whose message text is supplied on each throw.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException

internal class PaymentDeviceTranstypeOutOfLimitException(message: String) : WellarenException(
    code = 10250,
    message = message
)
