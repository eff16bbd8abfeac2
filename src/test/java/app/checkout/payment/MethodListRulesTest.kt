package app.checkout.payment

import app.payment.method.holder.TokenAdapter
import app.transfer.di.PaymentMethodTransformer
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import payment.method.state.CheckoutAction
import payment.method.state.CheckoutReducer
import payment.method.state.PaymentMethodViewState
import payment.selection.state.PaymentAction
import payment.selection.state.PaymentActionReducer
import payment.selection.state.PaymentState
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentModel
import vn.wellaren.paymentsdk.data.model.PaymentToken
import vn.wellaren.paymentsdk.data.model.SelectPaymentMethodItem

/** Rules the method list and the selection sheet rest on: bank and method lists, removing saved cards. */
@RunWith(RobolectricTestRunner::class)
class MethodListRulesTest {
    /**
     * Each call builds new token objects, so the removals below must find a card by its value, not
     * by the instance held in the list.
     */
    private fun tokens(vararg ids: String) = ids.map { PaymentToken(bankCode = "ABK", paymentTokenId = it) }

    @Test
    fun emptyListsFromTheGatewayStayEmpty() {
        val none = Single.just(emptyList<Bank>())
        // Both InstallmentFilter classes get the same empty list and amount, and each must hand
        // back an empty list rather than fail.
        assertEquals(emptyList<Bank>(), none.compose(InstallmentFilter(PaymentMethod.Installment(), 5_000_000.0)).blockingGet())
        assertEquals(emptyList<Bank>(), none.compose(app.transfer.di.InstallmentFilter(PaymentMethod.Installment(), 5_000_000.0)).blockingGet())
        assertEquals(emptyList<PaymentMethod>(), Single.just(PaymentModel()).compose(PaymentMethodTransformer(emptyList())).blockingGet())
    }

    @Test
    fun removingASavedCardKeepsTheOtherSelection() {
        // the list: the check mark stays on its card when one before it goes, and an unknown card changes nothing
        val adapter = TokenAdapter({}, {}).apply {
            // Every card starts paired with null.
            this.tokens.addAll(tokens("TK1", "TK2", "TK3").map { it to null })
            // The check mark starts on TK3, at index 2.
            selection = 2 to true
        }
        adapter.removeToken(tokens("TK1")[0])
        // TK9 is not in the list, so neither the list nor the selection may change.
        adapter.removeToken(tokens("TK9")[0])
        // TK3 moves from index 2 to 1 once TK1 is gone, and the selection index must follow it.
        assertEquals(listOf("TK2", "TK3") to (1 to true), adapter.tokens.map { it.first.paymentTokenId } to adapter.selection)

        // the checkout state: a card goes before its logos have loaded
        val saved = tokens("TK1", "TK2")
        val checkout = PaymentMethodViewState(currentMethod = 0, paymentMethods = listOf(PaymentMethod.Token(paymentTokens = saved.toMutableList())))
        val left = CheckoutReducer().reduce(CheckoutAction.TokenItemState(saved[0]), checkout).paymentMethods.single() as PaymentMethod.Token
        assertEquals(listOf("TK2"), left.paymentTokens.map { it.paymentTokenId })

        // the selection sheet: the last card goes while a bank of another method is chosen
        val last = tokens("TK1")
        val bank = Bank(bankCode = "ABK")
        val sheet = PaymentState.PaymentMethodShowing(
            paymentMethods = listOf(PaymentMethod.Token(paymentTokens = last.toMutableList()), PaymentMethod.DomesticCard(banks = listOf(bank))),
            methodIndex = 1, itemIndex = 0, item = SelectPaymentMethodItem.ItemBank(bank)
        )
        // Before the removal the sheet points at method 1, item 0; afterwards both indices are
        // expected to be 0.
        val after = PaymentActionReducer().reduce(PaymentAction.RemoveToken(0, last[0]), sheet) as PaymentState.PaymentMethodShowing
        assertEquals(listOf(0, 0), listOf(after.methodIndex, after.itemIndex))
        // the chosen card itself goes: nothing stays chosen
        val chosen = sheet.copy(methodIndex = 0, item = SelectPaymentMethodItem.ItemToken(last[0]))
        assertEquals(SelectPaymentMethodItem.Empty, (PaymentActionReducer().reduce(PaymentAction.RemoveToken(0, last[0]), chosen) as PaymentState.PaymentMethodShowing).item)
    }
}
