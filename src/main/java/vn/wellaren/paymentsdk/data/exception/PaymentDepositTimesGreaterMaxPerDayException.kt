/*
 * A single shared error instance that pairs code 10209 with the
 * text_payment_deposit_times_greater_max_per_day message resource.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

internal object PaymentDepositTimesGreaterMaxPerDayException : WellarenException(
    code = 10209,
    messageResId = R.string.text_payment_deposit_times_greater_max_per_day
)
