/*
 * Turns the bank range check made on a confirm click into the next action. A bank range result
 * passes straight through. Otherwise a fee is requested from the repository, built from the state
 * snapshot taken at click time. Both fee success and failure become actions, through FeeListMapper
 * and FeeErrorMapper, with progress shown during the call. When internal payment is not supported,
 * Ignore is emitted instead.
 */
package app.payment.card

import android.text.TextUtils
import app.payment.checkout.state.PaymentAction
import app.payment.checkout.state.PaymentInstallmentViewState
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import vn.wellaren.core.ext.orZero
import vn.wellaren.paymentsdk.data.model.PaymentFeeRequest

internal class FeeRequestEffect(val owner: CardPaymentPresenter,
                                val state: PaymentInstallmentViewState
) : Function<PaymentAction, Single<out PaymentAction>> {
    override fun apply(action: PaymentAction): Single<out PaymentAction> {
        // Both bank actions short-circuit here, so no fee is requested when the amount falls
        // outside the selected bank's range.
        return if (action is PaymentAction.BankSelected || action is PaymentAction.BankDeselected)
            Single.just(action)
        else if (state.isPaymentInternalSupported) {
            val creditCard = state.cardNumber
                    .let {
                        // Only the first six digits are sent, so "4111111111111111" becomes
                        // "411111"; shorter or empty numbers are sent as they are.
                        if (!TextUtils.isEmpty(it) && it.length >= 6)
                            it.substring(0,6)
                        else it
                    }
            // Bank type and card code come only from the first card setting of the selected bank;
            // a missing bank or empty settings leave both null.
            val bankSetting = state.selectedBank?.first?.cardSettings?.firstOrNull()
            // Next is enabled only once a period is picked; without one no fee is requested.
            val period = state.period.toIntOrNull() ?: return Single.just(PaymentAction.Noop)
            // onErrorReturn turns a failed fee call into an action as well, and the loading
            // transformer wraps the whole request chain.
            PaymentFeeRequest(
                            state.selectedBank?.first?.bankCode,
                            bankSetting?.bankType,
                           cashAmount = state.orderResponse?.cashAmount.orZero(),
                           itemCode = owner.paymentOption.itemCode,
                           cardNumber = creditCard,
                           installmentPeriod = period,
                            cardCode = bankSetting?.cardCode,
                           paymentMethod = state.paymentMethod.type,
                           transactionType = owner.paymentOption.transactionType.value,
                           shopId = owner.paymentOption.shopId

                    ).let { request ->
                        owner.interactor.repo.getPaymentFee(request)
                                .map<PaymentAction>(FeeListMapper)
                                .observeOn(AndroidSchedulers.mainThread())
                                .onErrorReturn(FeeErrorMapper)
                                .compose(owner.progressService.applySingleLoading())
                    }
        } else Single.just(PaymentAction.Ignore).observeOn(AndroidSchedulers.mainThread())
    }

}
