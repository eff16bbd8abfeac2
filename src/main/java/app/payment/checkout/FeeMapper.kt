/*
 * Picks the first fee from a fee list and publishes it, paired with the request's installment
 * period, on PaymentInteractor.feeUpdates before returning it.
 */
package app.payment.checkout

import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.BankFee
import vn.wellaren.paymentsdk.data.model.PaymentFeeRequest

class FeeMapper(
    private val interactor: PaymentInteractor,
    private val feeRequest: PaymentFeeRequest
) : Function<List<BankFee>, BankFee> {

    override fun apply(fees: List<BankFee>): BankFee {
        val bankFee = fees.first()
        // Throws before publishing if installmentPeriod is null; an empty list has already thrown
        // above.
        interactor.feeUpdates.onNext(feeRequest.installmentPeriod!! to bankFee)
        return bankFee
    }

}
