/*
 * Singleton error for a wallet locked forever, with a fixed code and message resource.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

internal object PaymentWalletLockedForeverException : WellarenException(
    code = 10213,
    messageResId = R.string.text_payment_wallet_locked_forever
)
