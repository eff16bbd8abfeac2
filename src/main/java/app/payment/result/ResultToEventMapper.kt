/*
 * Wraps a payment result in a ShowFrame action so the result stream can enter the presenter's
 * store alongside the countdown actions.
 */
package app.payment.result

import app.payment.flow.Result as PaymentResult
import app.view.state.Action as ResultAction
import io.reactivex.functions.Function

internal class ResultToEventMapper : Function<PaymentResult, ResultAction> {

    companion object {
        val instance = ResultToEventMapper()
    }

    override fun apply(result: PaymentResult): ResultAction {
        return ResultAction.ShowFrame(result)
    }
}
