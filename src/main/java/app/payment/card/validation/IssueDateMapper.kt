package app.payment.card.validation

import io.reactivex.functions.Function
import java.util.Date

/**
 * An issue date is valid when it is not after now and its month is 1 to 12.
 */
class IssueDateMapper(
    private val interactor: CardInputUseCase,
    private val issueDate: String
) : Function<Date, Boolean> {
    /**
     * A future date fails at once, and isValidExpiry is then not called.
     */
    override fun apply(date: Date): Boolean = !date.after(Date()) && interactor.isValidExpiry(issueDate)
}
