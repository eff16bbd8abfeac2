/*
 * An installment error that carries a bank name and a period string alongside the
 * text_installment_invalid_period message resource; every argument is optional.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

internal class InvalidPeriodInstallment(
    val bankName: String = "",
    val period: String = "",
    message: String = ""
) : WellarenException(
    message = message,
    messageResId = R.string.text_installment_invalid_period
)
