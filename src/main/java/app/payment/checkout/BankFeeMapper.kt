/*
 * Rx function that turns a fetched BankFee into an enrollment request: it copies the Finish order
 * with the new bankFee and passes it, with a fixed code, to presenter.buildEnrollment.
 */
package app.payment.checkout

import app.payment.flow.Finish
import payment.confirm.PaymentAction
import io.reactivex.Single
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.BankFee

class BankFeeMapper(private val presenter: PaymentPresenter, private val paymentOrder: Finish) : Function<BankFee, Single<PaymentAction>> {

    override fun apply(it: BankFee): Single<PaymentAction> {
        return presenter.buildEnrollment(9038, paymentOrder.copy(bankFee = it))
    }
}
