/*
 * Singleton error for insufficient money, with a fixed code and message resource.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

object PaymentMoneyNotEnoughException : WellarenException(
    code = 10240,
    messageResId = R.string.text_payment_money_not_enough
)
