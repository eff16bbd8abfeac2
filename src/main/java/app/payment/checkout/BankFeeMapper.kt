package app.payment.checkout

import app.payment.flow.PaymentRequest
import io.reactivex.Single
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.BankFee

class BankFeeMapper(private val primary: PaymentPresenter.BankFeeStep, private val paymentOrder: PaymentRequest) : Function<BankFee, Single<*>> {

    override fun apply(it: BankFee): Single<*> {
        // The emitted fee is copied into the request before enrollment is built. All other request
        // fields stay as given.
        return primary.buildEnrollment(9038, paymentOrder.copy(bankFee = it))
    }
}
