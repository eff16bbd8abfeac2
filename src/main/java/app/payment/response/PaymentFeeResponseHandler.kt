/*
 * Maps a fee lookup response to its bank fee list, or to a payment fee error chosen by the server
 * code. Codes 10104, 10105 and 10216 each map to a fixed exception, other failure codes fall back
 * to CommonException, and an empty list on success is also an error.
 */
package app.payment.response

import io.reactivex.Single
import vn.wellaren.model.CommonException
import vn.wellaren.model.WellarenResponse
import vn.wellaren.paymentsdk.data.model.BankFee
import vn.wellaren.paymentsdk.data.exception.PaymentFeeCardNotSupportException
import vn.wellaren.paymentsdk.data.exception.PaymentFeeDetectBankCodeFailureException
import vn.wellaren.paymentsdk.data.exception.PaymentFeeException
import vn.wellaren.paymentsdk.data.exception.PaymentInvalidCardNumberException

class PaymentFeeResponseHandler : ResponseHandler<List<BankFee>>() {
    override fun handleError(response: WellarenResponse<List<BankFee>>): Single<List<BankFee>> {
        return when (response.code) {
            // Code 0 comes here only without data, the same failure as an empty fee list.
            0 -> Single.error(PaymentFeeException)

            10104 -> {
                Single.error(PaymentFeeDetectBankCodeFailureException)
            }

            10105 -> {
                Single.error(PaymentFeeCardNotSupportException)
            }

            10216 -> {
                Single.error(PaymentInvalidCardNumberException)
            }

            else -> {
                // Unknown codes keep the server code and message, with a blank message when none
                // is sent, as DefaultResponseHandler does.
                Single.error(
                    CommonException(
                        response.code,
                        response.message ?: ""
                    )
                )
            }
        }
    }

    override fun handleSuccess(response: WellarenResponse<List<BankFee>>): Single<List<BankFee>> {
        // Through ResponseHandler.apply the data is never null here, so in practice this branch
        // catches an empty list.
        return if (response.data.isNullOrEmpty()) {
            // Empty fee data is treated as a payment fee error
            Single.error(PaymentFeeException)
        } else {
            Single.just(response.data)
        }
    }

}
