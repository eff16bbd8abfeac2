/*
 * Checks the installment form's rules by calling the card validator, the reducer and PaymentMethod
 * directly. The validator methods are run to completion, and their actions are compared by simple
 * class name. Two property initializers have a required order: run must set the SDK's payment
 * option before validator reads the core component. The visa bank is the one fixture that all four
 * tests check against.
 */
package app.payment.card

import app.payment.checkout.state.CheckoutReducer
import app.payment.checkout.state.PaymentAction
import app.payment.checkout.state.PaymentInstallmentViewState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.CardSetting
import vn.wellaren.paymentsdk.data.model.InputCardField
import vn.wellaren.paymentsdk.data.model.InstallmentValidationType
import vn.wellaren.paymentsdk.data.model.PaymentMethod

/** Rules of the installment form: card against the bank, expiry against the period, amount limits, field flags. */
@RunWith(RobolectricTestRunner::class)
class InstallmentRulesTest {
    /**
     * Property initializers run in declaration order, so this option is set on the SDK instance
     * before validator is built.
     */
    private val run = CardJobsRun().also {
        WellarenPaymentSDK.getInstance().paymentOption = it.option(PaymentMethod.Installment(), "VISA")
    }
    private val validator = CardValidator(WellarenPaymentSDK.getCoreComponent().paymentRepository, WellarenPaymentSDK.getCoreComponent().imageService)
    /**
     * Sets the amount limits of 3 000 000 and 200 000 000, 16-digit numbers, the BIN "4", and the
     * ban range 4000000 to 4000010, compared against the leading seven digits.
     */
    private val visa = Bank(bankCode = "VISA", bankName = "Visa", minAmount = 3_000_000.0, maxAmount = 200_000_000.0,
        cardSettings = listOf(CardSetting(bankSettings = 57, requiredBankSettings = 57, cardNumberLength = "16",
            identificationNumber = "4", banNumber = "4000000-4000010")))

    @After
    fun tearDown() = run.stop()

    @Test
    fun cardNumberIsCheckedAgainstTheBank() {
        // Collects every action the validator emits and keeps only class names, so an empty list
        // means the number raised nothing.
        fun check(number: String) = validator.validateCardNumber(number, visa).toList().blockingGet().map { it.javaClass.simpleName }
        assertEquals(listOf("BankCardNameChanged"), check("4000000000000002"))
        // the ban range includes its upper bound
        assertEquals(listOf("BankCardNameChanged"), check("4000010000000001"))
        // Fails the Luhn check, so the form resets instead of naming a bank.
        assertEquals(listOf("Reset"), check("4111111111111112"))
        // Does not match the BIN "4", so a bank change is reported.
        assertEquals(listOf("BankCardChanged"), check("5111111111111118"))
        assertEquals(emptyList<String>(), check("4111111111111111"))
        // the bank is found by its BIN while the number is typed, with its periods
        val banks = listOf(visa to null)
        // Typing just the first digit is enough to find the bank, which first shows the card form
        // and then loads the bank's periods.
        val shown = validator.observeCardValidation("4", null, validator.buildCardIndex(banks), banks).toList().blockingGet()
        assertEquals(listOf("CardFormShown", "PeriodsLoaded"), shown.map { it.javaClass.simpleName })
        // Feeding the first emitted action to an empty state that holds the banks gives the state
        // the checks below use.
        val state = CheckoutReducer().reduce(shown[0], PaymentInstallmentViewState.EMPTY.copy(banks = banks))
        assertTrue(state.isBankDetected())
        // 15 digits against the 16 the bank requires.
        assertFalse(state.copy(cardNumber = "411111111111111").isCardNumberLengthValid())
        assertTrue(state.copy(cardNumber = "4111111111111111").isValid())
        assertFalse(state.copy(cardNumber = "4000000000000002").isValid())
    }

    @Test
    fun expiryMustOutlastThePeriodAsTheBankRequires() {
        // The bank asks for at least 3 valid months, and the default period is 6.
        fun check(type: InstallmentValidationType?, expiry: String, period: Int = 6) =
            validator.validateExpiry(expiry, visa.copy(validationType = type, minValidMonths = "3"), period).javaClass.simpleName
        assertEquals("Submit", check(null, "13/30"))
        assertEquals("Retry", check(null, monthsFromNow(-1)))
        // With no validation type, a card expiring this month still passes; Refresh is the
        // accepted outcome in these cases.
        assertEquals("Refresh", check(null, monthsFromNow(0)))
        assertEquals("Refresh", check(InstallmentValidationType.GREATER_THAN_N_MONTHS, monthsFromNow(4)))
        // Exactly 3 months ahead fails, so the 3-month rule is strict.
        assertEquals("PageSelected", check(InstallmentValidationType.GREATER_THAN_N_MONTHS, monthsFromNow(3)))
        assertEquals("Refresh", check(InstallmentValidationType.GREATER_THAN_OR_EQUAL_INSTALLMENT_MONTHS, monthsFromNow(6)))
        // With a 6-month period, 6 months ahead passes but 5 does not.
        assertEquals("Back", check(InstallmentValidationType.GREATER_THAN_OR_EQUAL_INSTALLMENT_MONTHS, monthsFromNow(5)))
        assertEquals("Confirm", check(InstallmentValidationType.GREATER_THAN_INSTALLMENT_MONTHS, monthsFromNow(6)))
        // This type is strict: 6 months ahead fails and 7 passes.
        assertEquals("Refresh", check(InstallmentValidationType.GREATER_THAN_INSTALLMENT_MONTHS, monthsFromNow(7)))
    }

    @Test
    fun amountLimitsAreInclusive() {
        val installment = PaymentMethod.Installment()
        // Both limits are inclusive. 3 000 000 and 200 000 000 pass, and one unit past either
        // fails.
        assertTrue(installment.isValidMinAmountInstallment(3_000_000.0, visa))
        assertFalse(installment.isValidMinAmountInstallment(2_999_999.0, visa))
        assertTrue(installment.isValidMaxAmountInstallment(200_000_000.0, visa))
        assertFalse(installment.isValidMaxAmountInstallment(200_000_001.0, visa))
        // When the bank has no minimum amount, the check fails instead of passing.
        assertFalse(installment.isValidMinAmountInstallment(3_000_000.0, visa.copy(minAmount = null)))
    }

    @Test
    fun fieldsTheBankDoesNotAskForCountAsValid() {
        val reducer = CheckoutReducer()
        // a bank asking for number, issue date and name only: expiry and CVV need no input
        val domestic = PaymentInstallmentViewState.EMPTY.copy(inputFields = InputCardField.get(21, 21))
        val afterIssue = reducer.reduce(PaymentAction.IssueDateChanged("01/20"), domestic)
        assertTrue(afterIssue.isExpiryDateValid && afterIssue.isCvvValid)
        // a bank asking for the expiry date: the issue date needs no input, the expiry date keeps its own check
        val credit = PaymentInstallmentViewState.EMPTY.copy(inputFields = InputCardField.get(57, 57), isCvvValid = false)
        val afterExpiry = reducer.reduce(PaymentAction.ExpiryDateChanged("12/30"), credit)
        assertTrue(afterExpiry.isIssueDateValid)
        assertFalse(afterExpiry.isExpiryDateValid)
        // Retry clears expiry validity even when it was set.
        assertFalse(reducer.reduce(PaymentAction.Retry, afterExpiry.copy(isExpiryDateValid = true)).isExpiryDateValid)
        // Refresh marks the expiry as valid.
        assertTrue(reducer.reduce(PaymentAction.Refresh, afterExpiry).isExpiryDateValid)
    }
}
