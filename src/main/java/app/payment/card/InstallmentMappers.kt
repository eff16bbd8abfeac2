package app.payment.card

import app.payment.checkout.state.PaymentAction
import io.reactivex.functions.Function
import java.util.Date

/**
 * An issue date is valid when it is not after now and its month is 1 to 12.
 */
class IssueDateMapper(
    private val interactor: CardValidator,
    private val issueDate: String
) : Function<Date, Boolean> {
    /**
     * A future date fails whatever its month, and isValidExpiry is then not called.
     */
    override fun apply(date: Date): Boolean = !date.after(Date()) && interactor.isValidExpiry(issueDate)
}

/**
 * Verify for a valid issue date, Dismiss (issue date in the future) otherwise.
 */
object ValidityMapper : Function<Boolean, PaymentAction> {
    override fun apply(isValid: Boolean): PaymentAction =
        if (isValid) PaymentAction.Verify else PaymentAction.Dismiss
}

/**
 * An issue date that cannot be parsed gives Close (invalid issue date).
 */
object ErrorMapper : Function<Throwable, PaymentAction> {
    /**
     * Every throwable gives Close, whatever its type.
     */
    override fun apply(throwable: Throwable): PaymentAction = PaymentAction.Close
}

/**
 * Turns the period text written by the fragment, "<n> <months>", back into "<n>".
 */
object PeriodTextMapper : Function<String, String> {
    /**
     * "12 months" gives "12"; text without a space comes back whole, trimmed.
     */
    override fun apply(text: String): String = text.substringBefore(' ').trim()
}
