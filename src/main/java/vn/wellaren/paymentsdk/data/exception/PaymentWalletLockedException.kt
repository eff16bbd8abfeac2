/*
 * Singleton error for a locked wallet, with a fixed code and message resource.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

internal object PaymentWalletLockedException : WellarenException(
    code = 10212,
    messageResId = R.string.text_payment_wallet_locked
)
