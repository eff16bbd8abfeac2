package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

/**
 * Code -1, which ShowMessageDialogFunction shows as a bare title without a code.
 */
internal object PaymentFeeException: WellarenException(
    code = -1,
    messageResId = R.string.text_payment_payment_fee_null
)
