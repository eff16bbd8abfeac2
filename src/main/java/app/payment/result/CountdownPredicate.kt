package app.payment.result

import io.reactivex.functions.Predicate

internal class CountdownPredicate : Predicate<Long> {

    companion object {
        val instance = CountdownPredicate()
    }

    /**
     * Passes 0 through 6; 6 is let through only to become Idle, then the stream completes.
     */
    override fun test(second: Long): Boolean {
        // one tick past the countdown is let through so that it can be mapped to Idle
        return second <= 6
    }
}
