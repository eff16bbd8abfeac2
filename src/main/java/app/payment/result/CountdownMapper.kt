/*
 * Maps each elapsed countdown second to a Tick with the seconds left, or to Idle once five seconds
 * have passed.
 */
package app.payment.result

import app.view.state.Action as ResultAction
import io.reactivex.functions.Function

internal class CountdownMapper : Function<Long, ResultAction> {

    companion object {
        val instance = CountdownMapper()
    }

    override fun apply(second: Long): ResultAction {
        // Example: second 2 gives Tick(3), and second 6 gives Idle.
        return if (second > 5) ResultAction.Idle else ResultAction.Tick(5 - second)
    }
}
