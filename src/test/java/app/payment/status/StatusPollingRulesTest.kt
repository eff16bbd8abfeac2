/*
 * Checks how TickMapper turns the status dialog's tick counts into countdown actions, and when
 * TickingPredicate lets ticks through. Order checks are counted on PaymentInteractor's
 * triggerGetOrderInfoSubject through a test observer. The mapper both returns the time left and,
 * on every third tick, pushes a check into that subject.
 */
package app.payment.status

import app.orderinfo.state.OrderInfoAction
import app.payment.api.PaymentRepository
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import vn.wellaren.paymentsdk.data.model.PaymentOption
import vn.wellaren.paymentsdk.data.model.SDKTransactionType

class StatusPollingRulesTest {

    /** The status dialog counts 60 s down, checks the order every third second, and goes idle after the last tick. */
    @Test
    fun countdownChecksEveryThirdSecondThenIdles() {
        // A dynamic proxy answers every repository call with null, so the interactor can be built
        // without any real repository.
        val repo = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PaymentRepository::class.java)) { _, _, _ -> null } as PaymentRepository
        val interactor = PaymentInteractor(repo, SDKTransactionType.values().first(), PaymentOption.newBuilder().build())
        val checks = interactor.triggerGetOrderInfoSubject.test()
        val mapper = TickMapper(interactor)

        // Tick 0 gives 60 seconds left; tick 60 gives 0, so the value is 60 minus the tick.
        assertEquals(60L, (mapper.apply(0) as OrderInfoAction.TimeoutAction).value)
        mapper.apply(1); mapper.apply(2)
        assertEquals(0, checks.valueCount())
        // Tick 3 is the first to trigger a check. Tick 60, also a multiple of three, triggers the
        // second.
        mapper.apply(3)
        assertEquals(1, checks.valueCount())
        assertEquals(0L, (mapper.apply(60) as OrderInfoAction.TimeoutAction).value)
        assertEquals(2, checks.valueCount())
        // Tick 61 still passes the predicate and maps to IdleAction; 62 is the first tick filtered
        // out.
        assertTrue(TickingPredicate.test(61))
        assertEquals(OrderInfoAction.IdleAction, mapper.apply(61))
        assertFalse(TickingPredicate.test(62))
    }
}
