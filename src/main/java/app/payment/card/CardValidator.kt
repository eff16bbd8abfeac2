package app.payment.card

import android.graphics.Bitmap
import android.text.TextUtils
import app.payment.api.PaymentRepository
import app.payment.card.validation.PhoneValidator
import app.payment.checkout.state.PaymentAction
import app.payment.util.DateParser
import app.payment.util.LuhnValidator
import io.reactivex.Observable
import java.util.Calendar
import vn.wellaren.core.ext.isValidName
import vn.wellaren.core.service.ImageService
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.CardSetting
import vn.wellaren.paymentsdk.data.model.InputCardField
import vn.wellaren.paymentsdk.data.model.InstallmentValidationType

/**
 * The installment form's interactor: the fee repository, the logo loader, and the checks of the
 * card number, holder name, phone and expiry date, given as checkout PaymentActions. The bank is
 * found from the card number the way CardInputUseCase finds it for the domestic form.
 */
class CardValidator(
    val repo: PaymentRepository,
    val imageService: ImageService
) {

    /**
     * Six digits with no matching bank give Cancel (not supported). A newly matched bank, or
     * none after one was selected, gives CardFormShown with that bank's fields and its periods;
     * the number is then checked against the bank.
     */
    fun observeCardValidation(
        cardNumber: String,
        selectedBank: Pair<Bank, Bitmap?>?,
        cache: HashMap<String, Pair<Int, CardSetting>>,
        banks: List<Pair<Bank, Bitmap?>>
    ): Observable<PaymentAction> {
        // The match decides the branch below and is also the bank the form shows.
        val match = findBank(cardNumber, selectedBank, cache, banks)
        val bank = match?.first
        return when {
            // This check comes first, so a complete six-digit BIN with no match cancels even when
            // a bank is selected. With a selected bank and no match at any other length, the else
            // branch shows the form with no bank.
            cardNumber.length == 6 && match == null -> Observable.just<PaymentAction>(PaymentAction.Cancel)
            // Nothing selected and nothing found: the form stays as it is.
            match == null && selectedBank == null -> Observable.empty()
            // The same bank, compared ignoring case, is not shown again; only the number is checked.
            bank != null && selectedBank != null && selectedBank.first.bankCode.equals(bank.bankCode, true) ->
                validateCardNumber(cardNumber, bank)
            else -> {
                // Only the first card setting counts. With no bank, both settings are
                // Int.MIN_VALUE, isInternal is null, the periods are empty and no number check
                // follows.
                val setting = bank?.cardSettings?.firstOrNull()
                Observable.just<PaymentAction>(
                    PaymentAction.CardFormShown(
                        match,
                        InputCardField.get(
                            setting?.bankSettings ?: Int.MIN_VALUE,
                            setting?.requiredBankSettings ?: Int.MIN_VALUE
                        ),
                        setting?.isInternal
                    ),
                    PaymentAction.PeriodsLoaded(bank?.getPeriods().orEmpty())
                ).concatWith(bank?.let { validateCardNumber(cardNumber, it) } ?: Observable.empty())
            }
        }
    }

    /**
     * With a bank selected, only its first card setting's prefixes are checked. Otherwise the
     * first six digits (or the whole shorter number) are looked up in the BIN index, and the bank
     * keeps only the setting that matched.
     */
    fun findBank(
        cardNumber: String,
        selectedBank: Pair<Bank, Bitmap?>?,
        cache: HashMap<String, Pair<Int, CardSetting>>,
        banks: List<Pair<Bank, Bitmap?>>
    ): Pair<Bank, Bitmap?>? {
        if (selectedBank != null) {
            val prefixes = app.payment.util.CardValidator.splitCsv(
                selectedBank.first.cardSettings.firstOrNull()?.identificationNumber
            )
            // A selected bank is kept or dropped on its own prefixes alone; the cache and the
            // banks list are not consulted.
            return selectedBank.takeIf { prefixes.any { cardNumber.startsWith(it) } }
        }
        // "4123" is looked up as it stands, "4123456789" as "412345". The lookup is exact, so a
        // shorter number matches only a BIN of exactly its length.
        val prefix = if (TextUtils.isEmpty(cardNumber) || cardNumber.length < 6) {
            cardNumber
        } else {
            cardNumber.substring(0, 6)
        }
        val entry = cache[prefix] ?: return null
        // An index past the end of banks, as with a cache built from another list, gives null.
        val bankWithLogo = banks.getOrNull(entry.first) ?: return null
        // The returned bank carries only the matched setting, so validateCardNumber's firstOrNull
        // reads that one.
        return bankWithLogo.copy(first = bankWithLogo.first.copy(cardSettings = listOf(entry.second)))
    }

    /**
     * A banned BIN gives BankCardNameChanged; a 16- or 19-digit number failing the Luhn check
     * gives Reset (incorrect); a number outside the bank's identification numbers gives
     * BankCardChanged (not detected).
     */
    fun validateCardNumber(cardNumber: String, bank: Bank): Observable<PaymentAction> {
        val setting = bank.cardSettings.firstOrNull()
        // The first hit wins, so a banned BIN is reported even when the Luhn check would fail.
        // Luhn runs only at 16 or 19 digits, so a number still being typed is not flagged.
        return when {
            app.payment.util.CardValidator.isCardInBank(cardNumber, setting) ->
                Observable.just(PaymentAction.BankCardNameChanged(bank.bankName, cardNumber))
            (cardNumber.length == 16 || cardNumber.length == 19) && !LuhnValidator.isValidLuhn(cardNumber) ->
                Observable.just(PaymentAction.Reset)
            // With no card setting, the prefix check is skipped and the number passes.
            setting != null && !app.payment.util.CardValidator.matchesIdPrefix(setting, cardNumber) ->
                Observable.just(PaymentAction.BankCardChanged(bank.bankCode, cardNumber))
            else -> Observable.empty()
        }
    }

    /**
     * Letters and spaces only, with a space after at least one character (two words).
     */
    fun validateHolderName(name: String): PaymentAction =
        PaymentAction.CardholderNameChanged(name, name.isValidName() && name.indexOf(' ') >= 1)

    /**
     * PhoneValidator's rule applies here: ten characters beginning with '0'.
     */
    fun validatePhone(phone: String): PaymentAction =
        PaymentAction.PhoneChanged(phone, PhoneValidator(phone).call())

    /**
     * Checks an "MM/yy" expiry against the bank's installment rule. An unreadable date gives
     * Submit, a past month Retry. The months left count the expiry month itself as valid:
     * GREATER_THAN_N_MONTHS needs more than the bank's minValidMonths (PageSelected(N) otherwise),
     * GREATER_THAN_OR_EQUAL_INSTALLMENT_MONTHS at least the period (Back otherwise),
     * GREATER_THAN_INSTALLMENT_MONTHS more than the period (Confirm otherwise). A valid date gives
     * Refresh.
     */
    fun validateExpiry(date: String, bank: Bank?, period: Int): PaymentAction {
        // DateParser gives null for text it cannot read in the SDK language's locale.
        val expiry = DateParser.parseDate(
            date,
            "MM/yy",
            WellarenPaymentSDK.getInstance().paymentOption.language.locale
        )
        // isValidExpiry also rejects text under five characters and a month outside 1 to 12,
        // whatever the parser accepted.
        if (expiry == null || !isValidExpiry(date)) return PaymentAction.Submit
        val now = Calendar.getInstance()
        val expiryCalendar = Calendar.getInstance().apply { time = expiry }
        // Calendar months run 0 to 11 and days are ignored. An expiry in month 2 of next year,
        // seen in month 10, gives 12 + 2 - 10 = 4.
        val monthsLeft = (expiryCalendar.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12 +
                expiryCalendar.get(Calendar.MONTH) - now.get(Calendar.MONTH)
        // The current month gives 0 and still passes here.
        if (monthsLeft < 0) return PaymentAction.Retry
        // A null bank or a null validation type gives Refresh.
        return when (bank?.validationType) {
            InstallmentValidationType.GREATER_THAN_N_MONTHS -> {
                // A missing or unreadable minValidMonths counts as 0, so the current month fails.
                // " 3 " gives 3, which needs 4 or more months left.
                val minMonths = bank.minValidMonths?.trim()?.toIntOrNull() ?: 0
                if (monthsLeft > minMonths) PaymentAction.Refresh else PaymentAction.PageSelected(minMonths)
            }
            InstallmentValidationType.GREATER_THAN_OR_EQUAL_INSTALLMENT_MONTHS ->
                if (monthsLeft >= period) PaymentAction.Refresh else PaymentAction.Back
            InstallmentValidationType.GREATER_THAN_INSTALLMENT_MONTHS ->
                if (monthsLeft > period) PaymentAction.Refresh else PaymentAction.Confirm
            else -> PaymentAction.Refresh
        }
    }

    /**
     * At least "MM/yy" long, with a month from 1 to 12.
     */
    fun isValidExpiry(date: String): Boolean {
        if (date.length < 5) return false
        // Only the text before the first slash is read, so "13/25" fails. A non-number gives null,
        // which is outside the range.
        return date.substringBefore("/").toIntOrNull() in 1..12
    }

    /**
     * Maps each BIN to its bank's index and setting; a later bank or setting overwrites an
     * earlier one for the same BIN.
     */
    fun buildCardIndex(banks: List<Pair<Bank, Bitmap?>>): HashMap<String, Pair<Int, CardSetting>> {
        val index: HashMap<String, Pair<Int, CardSetting>> = hashMapOf()
        banks.forEachIndexed { i, bankWithLogo ->
            bankWithLogo.first.cardSettings.forEach { setting ->
                setting.identificationNumber.orEmpty().split(",").forEach { bin ->
                    index[bin] = i to setting
                }
            }
        }
        return index
    }
}
