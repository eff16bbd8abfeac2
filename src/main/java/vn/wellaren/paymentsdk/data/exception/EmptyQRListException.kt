/*
 * A shared error instance with the text_empty_qr_empty message and no explicit code.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

internal object EmptyQRListException : WellarenException(
    messageResId = R.string.text_empty_qr_empty
)
