/*
 * Keeps the countdown running through second 61, which TickMapper turns into IdleAction.
 */
package app.payment.status

import io.reactivex.functions.Predicate

object TickingPredicate : Predicate<Long> {

    override fun test(second: Long): Boolean {
        return second <= 61
    }
}
