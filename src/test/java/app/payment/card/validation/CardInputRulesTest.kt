/*
 * Exercises CardInputUseCase and the form's validators directly, without screens, comparing each
 * rule's emitted PaymentAction stream or boolean result on a few inputs. The use case is built
 * from the SDK's core component after the run has set the SDK's payment option to a domestic card
 * at ABK. Two fixture banks feed the lookup tests: ABK with an internal and an external card
 * setting, and BBK with one setting for two prefixes. Streams are collected with names(), which
 * keeps only the action class names.
 */
package app.payment.card.validation

import app.card.state.PaymentAction
import app.card.state.PaymentCard
import app.payment.flow.InputPaymentInfo
import app.payment.card.CardJobsRun
import app.payment.card.monthsFromNow
import app.transfer.di.removeAccents
import io.reactivex.Observable
import java.util.Calendar
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.CardSetting
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.FlowType
import vn.wellaren.paymentsdk.data.model.InputCardField
import vn.wellaren.paymentsdk.data.model.InputField
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.SupportMethod

/** Rules of the domestic/credit card form: card number and bank, dates, CVV, name, phone, e-mail. */
@RunWith(RobolectricTestRunner::class)
class CardInputRulesTest {
    /**
     * Declared before useCase because properties initialise in declaration order, so the payment
     * option is set before the use case is built.
     */
    private val run = CardJobsRun().also {
        WellarenPaymentSDK.getInstance().paymentOption = it.option(PaymentMethod.DomesticCard(), "ABK")
    }
    private val useCase = CardInputUseCase(WellarenPaymentSDK.getCoreComponent().paymentRepository, WellarenPaymentSDK.getCoreComponent().imageService)

    /**
     * identificationNumber is a comma-separated list of six-digit prefixes, and buildBinMap makes
     * each prefix its own key.
     */
    private val internal = CardSetting(bankSettings = 21, requiredBankSettings = 21, cardNumberLength = "16,19",
        identificationNumber = "970400", type = FlowType.INTERNAL)
    /**
     * The external setting shares ABK's bank code but has its own prefix, so the number's first
     * six digits choose between the two settings.
     */
    private val external = CardSetting(bankSettings = 1, requiredBankSettings = 1, identificationNumber = "970499", type = FlowType.EXTERNAL)
    private val abk = Bank(bankCode = "ABK", cardSettings = listOf(internal, external))
    private val bbk = Bank(bankCode = "BBK", cardSettings = listOf(CardSetting(bankSettings = 17, requiredBankSettings = 17, identificationNumber = "970401,970402")))

    @After
    fun tearDown() = run.stop()

    /**
     * Blocks until the stream completes and maps each action to its simple class name, so a stream
     * that emits nothing yields an empty list.
     */
    private fun Observable<PaymentAction>.names() = toList().blockingGet().map { it.javaClass.simpleName }

    @Test
    fun cardNumberIsCheckedAgainstTheBank() {
        val fields = InputCardField.get(21, 21)
        // a domestic form refuses international prefixes, naming the first digit
        val entered = useCase.checkCardNumber("4111", abk, fields).blockingFirst() as PaymentAction.CardEntered
        assertEquals("4", entered.cardNumber)
        // a full number failing Luhn resets; an unchanged field set of an internal setting emits nothing
        assertEquals(listOf("Reset"), useCase.checkCardNumber("9704000000000019", abk, fields).names())
        assertEquals(emptyList<String>(), useCase.checkCardNumber("9704000000000018", abk, fields).names())
        // With an empty current field list, the same valid number emits FieldsUpdated because the
        // setting's fields now differ.
        assertEquals(listOf("FieldsUpdated"), useCase.checkCardNumber("9704000000000018", abk, emptyList()).names())
        // the bank's external setting sends the buyer to the bank's page; no setting matching gives "not detected"
        assertFalse((useCase.validateCardNumber("970499", abk, fields).blockingFirst() as PaymentAction.Selected).selected)
        // A prefix matching no setting keeps ABK's code and only the first six digits, 971111 from
        // 9711112222.
        val unknown = useCase.validateCardNumber("9711112222", abk, fields).blockingFirst() as PaymentAction.BankCardEntered
        assertEquals("ABK" to "971111", unknown.bankCode to unknown.cardNumber)
    }

    @Test
    fun bankIsFoundFromTheFirstSixDigits() {
        val banks = listOf(abk to null, bbk to null)
        // The keys are every prefix of every listed bank's settings, two from ABK and two from
        // BBK.
        val bins = useCase.buildBinMap(banks)
        assertEquals(setOf("970400", "970499", "970401", "970402"), bins.keys)
        // found by BIN, the bank keeps only the matching setting
        val found = useCase.findBank("9704991234567890", null, bins, banks, null)!!.first
        assertEquals("ABK" to listOf(external), found.bankCode to found.cardSettings)
        // A number of exactly six digits is enough to match.
        assertEquals("BBK", useCase.findBank("970402", null, bins, banks, null)!!.first.bankCode)
        // fewer than six digits find nothing; six unknown digits clear the logo and say "not supported"
        assertNull(useCase.findBank("97040", null, bins, banks, null))
        assertEquals(listOf("ShowImage", "Dismiss"), useCase.resolveBank("123456", null, bins, banks, null).names())
        // a new bank is selected with its fields; the same bank again emits nothing
        val selected = useCase.resolveBank("970401", null, bins, banks, null).toList().blockingGet()[1] as PaymentAction.BankSelected
        assertEquals("BBK", selected.bank!!.bankCode)
        // BBK's setting yields only the card number and holder name fields.
        assertEquals(listOf(InputField.CARD_NUMBER, InputField.CARD_HOLDER_NAME), selected.inputFields.map { it.inputField })
        // With bbk given as the current bank, a BBK number makes the lookup emit nothing.
        assertEquals(emptyList<String>(), useCase.resolveBank("9704011111", bbk, bins, banks, null).names())
    }

    @Test
    fun expiryDateMustNotBeInThePast() {
        val required = InputCardField.get(8, 8)
        // Checks that ExpiryDateChanged comes first with the typed text, then returns the validity
        // and message of ExpiryDateValidated; the message is -1 when valid.
        fun expiryValidated(fields: List<InputCardField>, expiry: String): Pair<Boolean, Int> {
            val actions = useCase.validateExpiry(fields, expiry).toList().blockingGet()
            assertEquals(expiry, (actions[0] as PaymentAction.ExpiryDateChanged).expiryDate)
            val r = actions[1] as PaymentAction.ExpiryDateValidated
            return r.isValid to r.message
        }
        assertEquals(true to -1, expiryValidated(required, monthsFromNow(24)))
        // the current month is valid to its last day
        assertEquals(true to -1, expiryValidated(required, monthsFromNow(0)))
        assertEquals(false to R.string.text_error_expiry_date_less_than_present, expiryValidated(required, monthsFromNow(-1)))
        // 13/30 has no month 13, so it fails the format check, as the empty text does where the
        // field is required.
        assertEquals(false to R.string.text_error_invalid_expiry_date, expiryValidated(required, "13/30"))
        assertEquals(false to R.string.text_error_invalid_expiry_date, expiryValidated(required, ""))
        // an empty expiry date passes only where the bank does not require it
        assertEquals(true to -1, expiryValidated(InputCardField.get(8, 0), ""))
        // Month 00 is refused as well.
        assertFalse(useCase.isValidExpiry("00/30"))
        // the current month's card is valid up to the last second of its last day
        val lastSecond = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH))
            set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59); set(Calendar.SECOND, 59); set(Calendar.MILLISECOND, 0)
        }.time
        assertFalse(CardInputUseCase.ExpiryEndOfMonthMapper.apply(Date()).before(lastSecond))
    }

    /** A saved card is offered only for a token method whose first bank supports tokens; no banks, no token. */
    @Test
    fun tokenNeedsABankThatSupportsIt() {
        // The option carries a user id, so the refusal below rests on the empty bank list.
        WellarenPaymentSDK.getInstance().paymentOption = run.option(PaymentMethod.DomesticCard(), "ABK", userId = "user01")
        val method = PaymentMethod.DomesticCard().copy(banks = emptyList(), supportedMethod = SupportMethod(isSupportedToken = true))
        assertFalse(PaymentCard.DomesticCard(wrapper = InputPaymentInfo(CreatePreOrderResponse(), method)).canUseToken())
    }

    @Test
    fun issueDateMustNotBeInTheFuture() {
        fun issueDateValidated(date: String, fields: List<InputCardField> = InputCardField.get(4, 4)): Pair<Boolean, Int> {
            // Chains parsing, mapping and the validity check; onErrorReturn turns a failure into
            // an IssueDateValidated whose message depends on the field set.
            val action = Observable.fromCallable(IssueDateParseTask(date))
                .map(IssueDateMapper(useCase, date))
                .map(IssueDateValidityMapper)
                .onErrorReturn(IssueDateErrorMapper(fields, date))
                .blockingFirst() as PaymentAction.IssueDateValidated
            return action.isValid to action.message
        }
        assertEquals(true to -1, issueDateValidated(monthsFromNow(-12)))
        // Two months ahead is later than now, so the date fails.
        assertEquals(false to R.string.text_error_issue_date_greater_than_present, issueDateValidated(monthsFromNow(2)))
        // "1/20" does not fit the expected form and gets the invalid-date message, as does an
        // empty date where the field is required.
        assertEquals(false to R.string.text_error_invalid_issue_date, issueDateValidated("1/20"))
        assertEquals(false to R.string.text_error_invalid_issue_date, issueDateValidated(""))
        // An empty date passes when the field set does not require it.
        assertEquals(true to -1, issueDateValidated("", InputCardField.get(4, 0)))
    }

    @Test
    fun cvvNameAndContactChecks() {
        val cvvRequired = InputCardField.get(32, 32)
        // Three or four digits pass; two digits fail, and so does an empty CVV when it is
        // required.
        assertEquals(listOf(false, true, true, false), listOf("12", "123", "1234", "").map { CvvValidator(cvvRequired, it).call() })
        assertTrue(CvvValidator(InputCardField.get(32, 0), "").call())
        // A field set that does not require the CVV excuses only emptiness; five digits still
        // fail.
        assertFalse(CvvValidator(InputCardField.get(32, 0), "12345").call())

        val nameRequired = InputCardField.get(16, 16)
        // Only the two-word name passes: a single word, a leading space, a digit or empty text all
        // fail.
        assertEquals(listOf(true, false, false, false, false),
            listOf("NGUYEN VAN A", "NGUYEN", " NGUYEN", "NGUYEN 2", "").map { CardHolderNameValidator(nameRequired, it).call() })
        assertTrue(CardHolderNameValidator(InputCardField.get(16, 0), "").call())
        // After uppercasing, removeAccents also turns Đ into D.
        assertEquals("DANG VAN DUC", "Đặng Văn Đức".uppercase().removeAccents())

        // Only 0901234567 passes: nine digits, a leading 1 and eleven digits all fail.
        assertEquals(listOf(true, false, false, false),
            listOf("0901234567", "901234567", "1901234567", "09012345678").map { PhoneValidator(it).call() })
        // Empty e-mail passes, while a missing domain or a space fails.
        assertEquals(listOf(true, true, false, false),
            listOf("buyer@example.com", "", "buyer@", "buyer example.com").map { EmailValidator(it).call() })
    }
}
