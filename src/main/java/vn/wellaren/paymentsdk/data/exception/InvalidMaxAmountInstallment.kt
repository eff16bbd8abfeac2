/*
 * An installment error that carries a bank name and a maximum amount alongside the
 * text_installment_max_amount message resource; every argument is optional.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

internal class InvalidMaxAmountInstallment(
    val bankName: String = "",
    val maxAmount: Double = 0.0,
    message: String = ""
) : WellarenException(
    message = message,
    messageResId = R.string.text_installment_max_amount
)
