/*
 * Holds the image service, payment option and repository that the method screen uses.
 * filterPaymentMethods keeps a token only if its bank code appears among the token method's banks
 * and matches the option's bank code when one is set. toMethodObservable pairs each item with its
 * position and loads its logo through LogoLoader.
 */
package app.payment.ui.method

import app.payment.api.PaymentRepository
import payment.selection.state.PaymentAction
import io.reactivex.Observable
import vn.wellaren.core.service.ImageService
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentOption

class PaymentMethodInteractor(
    val imageService: ImageService,
    val paymentOption: PaymentOption,
    val paymentRepo: PaymentRepository
    ) {

    fun filterPaymentMethods(paymentMethods: List<PaymentMethod>): List<PaymentMethod> {
        // Only the first Token method is filtered; the list is returned unchanged when there is
        // none.
        val option = paymentMethods.firstOrNull { it is PaymentMethod.Token }

        val tokenMethodData = if (option == null) {
            null
        } else {
            (option as PaymentMethod.Token)
        }

        tokenMethodData?.apply {
            val bankCodes = banks.map { it.bankCode }
            val bankAccepted = paymentTokens
                .filter { bankCodes.contains(it.bankCode) }
                .filter { isBankCodeAccepted(it.bankCode) }

            // With no accepted tokens the whole Token method is dropped, so the screen shows one
            // fewer method.
            return if (bankAccepted.isEmpty()) {
                //remove payment token
                paymentMethods.filter { it !is PaymentMethod.Token }
            } else {
                //replace token method with list bank accepted only
                val supported = paymentMethods.toMutableList()
                val tokenMethod = copy(paymentTokens = bankAccepted.toMutableList())

                // indexOf matches by equality, so the first equal entry is replaced in place and
                // method order is kept.
                supported[supported.indexOf(this)] = tokenMethod

                supported
            }
        }

        return paymentMethods
    }

    fun isBankCodeAccepted(bankCode: String?): Boolean {
        return if (paymentOption.bankCode.isEmpty()) {
            true
        } else {
            // Case is ignored, so option code abc accepts a token with ABC, while a null token
            // code never matches a non-empty option code.
            bankCode.equals(paymentOption.bankCode, true)
        }
    }

    fun toMethodObservable(myMethod: Int, supportedItems: List<Any>): Observable<PaymentAction> {
        // zipWith pairs the items in order with 0 to size-1, giving each item its nested position;
        // flatMap then lets loads finish in any order.
        return Observable.fromIterable(supportedItems)
            .zipWith(Observable.range(0, supportedItems.size),
                IndexedItemZipper)
            .flatMap(
                LogoLoader(
                    this,
                    myMethod
                )
            )
    }
}
