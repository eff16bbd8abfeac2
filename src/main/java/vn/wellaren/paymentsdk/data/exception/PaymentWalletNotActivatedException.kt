/*
 * Singleton error for a wallet not yet activated, with a fixed code and message resource.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

internal object PaymentWalletNotActivatedException : WellarenException(
    code = 10211,
    messageResId = R.string.text_payment_wallet_not_activated
)
