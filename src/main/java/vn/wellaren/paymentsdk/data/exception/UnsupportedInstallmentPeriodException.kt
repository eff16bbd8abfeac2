/*
 * Error built from a caller's message, with a null message turned into an empty one.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException

class UnsupportedInstallmentPeriodException(message: String?) : WellarenException(
    message = message.orEmpty()
)
