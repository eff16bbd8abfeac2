/*
 * Turns card-form input into streams of PaymentAction values. Card numbers go through
 * checkCardNumber and validateCardNumber, which run the Luhn check and match prefixes against a
 * bank's card settings. They also go through resolveBank and findBank, which look up the first six
 * characters in the map from buildBinMap. That map stores indices into the bank list, so both
 * calls must get the same list in the same order. Expiry text runs through an Rx chain of the
 * nested parser and mapper types, and the class holds no mutable state.
 */
package app.payment.card.validation

import android.graphics.Bitmap
import android.text.TextUtils
import app.card.state.PaymentAction
import app.payment.api.PaymentRepository
import app.payment.util.CardValidator
import app.payment.util.DateParser
import app.payment.util.LuhnValidator
import app.transfer.di.sameElements
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.util.Calendar
import java.util.Date
import java.util.concurrent.Callable
import vn.wellaren.core.service.ImageService
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.CardSetting
import vn.wellaren.paymentsdk.data.model.InputCardField
import vn.wellaren.paymentsdk.data.model.InputField

class CardInputUseCase(
    paymentRepository: PaymentRepository,
    val imageService: ImageService
) {
    // The fee request goes through this repository (CardFormPresenter.feeRequests)
    internal val repository = paymentRepository

    /**
     * Input starting with 3, 4 or 5 yields only CardEntered with that first character and skips
     * bank matching; anything else is validated against the selected bank.
     */
    fun checkCardNumber(
        cardNumber: String,
        selectedBank: Bank,
        currentInputFields: List<InputCardField>
    ): Observable<PaymentAction> = when {
        cardNumber.startsWith("3") ||
                cardNumber.startsWith("4") ||
                cardNumber.startsWith("5") -> Observable.just(
            PaymentAction.CardEntered(
                cardNumber.take(1)
            )
        )
        else -> validateCardNumber(cardNumber, selectedBank, currentInputFields)
    }

    /**
     * Emits zero, one or two actions; when there are two, ShowImage comes first. cache must come
     * from buildBinMap over this same banks list.
     */
    fun resolveBank(
        cardNumber: String,
        selectedBank: Bank?,
        cache: HashMap<String, Pair<Int, CardSetting>>,
        banks: List<Pair<Bank, Bitmap?>>,
        imageToShow: Bitmap?
    ): Observable<PaymentAction> {
        val result = findBank(cardNumber, selectedBank, cache, banks, imageToShow)
        val bank = result?.first
        val resolvedImage = result?.second
        return when {
            // Six characters with no match clear the image and dismiss; shorter unmatched input
            // falls through to the last branch with a null bank.
            cardNumber.length == 6 && result == null ->
                Observable.just<PaymentAction>(PaymentAction.Dismiss)
                    .startWith(PaymentAction.ShowImage(null))
            // A selected bank found again, by code ignoring case, emits nothing. A selected bank
            // that no longer matches leaves bank null, so the last branch sends BankSelected(null)
            // with Int.MIN_VALUE for both field arguments.
            selectedBank != null &&
                selectedBank.bankCode.equals(bank?.bankCode, true) -> Observable.empty()
            else -> Observable.just<PaymentAction>(
                PaymentAction.BankSelected(
                    bank,
                    InputCardField.get(
                        bank?.cardSettings?.firstOrNull()?.bankSettings ?: Int.MIN_VALUE,
                        bank?.cardSettings?.firstOrNull()?.requiredBankSettings ?: Int.MIN_VALUE
                    )
                )
            ).startWith(PaymentAction.ShowImage(resolvedImage))
        }
    }

    fun findBank(
        cardNumber: String,
        selectedBank: Bank?,
        binMap: HashMap<String, Pair<Int, CardSetting>>,
        banks: List<Pair<Bank, Bitmap?>>,
        imageToShow: Bitmap?
    ): Pair<Bank, Bitmap?>? {
        // A chosen bank stays only while the number starts with an identification number of its
        // first card setting, and it is paired with imageToShow; binMap is not read.
        if (selectedBank != null) {
            val csvs = CardValidator.splitCsv(selectedBank.cardSettings.first().identificationNumber)
            return selectedBank.takeIf { bank ->
                csvs.any { cardNumber.startsWith(it) }
            }?.to(imageToShow)
        }
        // Shorter input is looked up whole, so it only matches a key of exactly that length.
        val prefix = if (TextUtils.isEmpty(cardNumber) || cardNumber.length < 6) {
            cardNumber
        } else {
            cardNumber.substring(0, 6)
        }
        val bankIndex = binMap[prefix]?.first
        val cardSetting = binMap[prefix]?.second
        val bankImagePair = bankIndex?.let { banks[it] }
        // A bank with several settings is copied holding only the setting the prefix mapped to, so
        // resolveBank's firstOrNull reads that one; a bank whose second setting owns the prefix
        // comes back with just that second setting. A null pair also lands here and yields null.
        if (bankImagePair?.first?.cardSettings?.size != 1) {
            return bankImagePair?.let {
                it.copy(first = it.first.copy(cardSettings = listOf(requireNotNull(cardSetting))))
            }
        }
        return bankImagePair
    }

    /**
     * Only 16- or 19-character numbers get the Luhn check, and a failure emits Reset; partial
     * input is matched by prefix alone.
     */
    fun validateCardNumber(
        cardNumber: String,
        bank: Bank,
        fields: List<InputCardField>
    ): Observable<PaymentAction> = if ((cardNumber.length == 16 || cardNumber.length == 19) &&
        !LuhnValidator.isValidLuhn(cardNumber)
    ) Observable.just<PaymentAction>(PaymentAction.Reset)
    else bank
        .cardSettings
        .firstNotNullOfOrNull { setting ->
            val csvs = CardValidator.splitCsv(setting.identificationNumber)
            // The first setting with a matching identification number wins, and later ones are not
            // tried; with no match, BankCardEntered carries the bank code and first six
            // characters.
            csvs.find { cardNumber.startsWith(it) }?.let { setting }
        }?.let { setting ->
            if (setting.isInternal) {
                val fs = InputCardField.get(setting.bankSettings, setting.requiredBankSettings)
                // Nothing is emitted when sameElements finds the rebuilt fields equal to the
                // current ones; otherwise FieldsUpdated keeps the typed input. Non-internal
                // settings emit Selected(false).
                if (fs.sameElements(fields)) Observable.empty<PaymentAction>() else Observable.just<PaymentAction>(
                    PaymentAction.FieldsUpdated(
                        inputFields = fs,
                        keepInput = true
                    )
                )
            } else Observable.just<PaymentAction>(PaymentAction.Selected(false))
        }
        ?: Observable.just<PaymentAction>(
            PaymentAction.BankCardEntered(bank.bankCode, cardNumber.take(6))
        )

    /**
     * Keys every comma-separated identification number to the bank's index and its setting. A
     * number listed more than once keeps the last setting seen, and banks with null cardSettings
     * add nothing.
     */
    fun buildBinMap(banks: List<Pair<Bank, Bitmap?>>): HashMap<String, Pair<Int, CardSetting>> {
        val binMap: HashMap<String, Pair<Int, CardSetting>> = hashMapOf()
        banks.forEachIndexed { i, e ->
            e.first.cardSettings?.forEach { setting ->
                setting.identificationNumber.orEmpty().split(",").forEach { bin ->
                    binMap[bin] = i to setting
                }
            }
        }
        return binMap
    }

    /**
     * The date must be no earlier than now and have month 1 to 12. A parse error becomes an error
     * action through ExpiryErrorMapper. ExpiryDateChanged is always emitted first.
     */
    fun validateExpiry(
        inputFields: List<InputCardField>,
        expiry: String
    ): Observable<PaymentAction> = Observable.fromCallable(ExpiryDateParser(expiry))
        .map(ExpiryEndOfMonthMapper)
        .map { date -> date >= Calendar.getInstance().time && isValidExpiry(expiry) }
        .map(ExpiryDateValidityMapper)
        .onErrorReturn(ExpiryErrorMapper(inputFields, expiry))
        .startWith(PaymentAction.ExpiryDateChanged(expiry))

    /**
     * Checks only a length of at least five and a month from 1 to 12 before the first slash, so a
     * month part of 13 or a non-number returns false. The year is left to the date comparison.
     */
    fun isValidExpiry(expiry: String): Boolean = expiry.run {
        if (length < 5) return@run false
        try {
            val month = substringBefore("/").toInt()
            month in 1..12
        } catch (e: NumberFormatException) {
            false
        }
    }

    class ExpiryDateParser(
        private val expiry: String
    ) : Callable<Date> {
        /**
         * A null parse result is thrown as IllegalArgumentException, so onErrorReturn emits
         * ExpiryErrorMapper's action instead of a value.
         */
        override fun call(): Date = DateParser.parseDate(
            expiry,
            "MM/yy",
            WellarenPaymentSDK.getInstance().paymentOption.language.locale
        ) ?: throw IllegalArgumentException("Invalid date: $expiry")
    }

    object ExpiryEndOfMonthMapper : Function<Date, Date> {
        override fun apply(date: Date): Date {
            val expireCalendar = Calendar.getInstance().apply {
                this.time = date
            }
            val currentCalendar = Calendar.getInstance()
            // Any other month keeps the parsed date, so earlier months fail and later ones pass
            // the comparison with now.
            return if (1 + expireCalendar.get(Calendar.MONTH) == 1 + currentCalendar.get(Calendar.MONTH) &&
                expireCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
            ) {
                // The date is moved to the end of the month's last day, so a later now on that day
                // still passes.
                currentCalendar.apply {
                    set(
                        Calendar.DAY_OF_MONTH,
                        getActualMaximum(Calendar.DAY_OF_MONTH)
                    )
                    set(Calendar.HOUR_OF_DAY, getActualMaximum(Calendar.HOUR_OF_DAY))
                    set(Calendar.MINUTE, getActualMaximum(Calendar.MINUTE))
                    set(Calendar.SECOND, getActualMaximum(Calendar.SECOND))
                }.time
            } else date
        }
    }

    /**
     * A valid result carries -1 instead of a message resource.
     */
    object ExpiryDateValidityMapper : Function<Boolean, PaymentAction> {
        override fun apply(isValid: Boolean): PaymentAction = PaymentAction.ExpiryDateValidated(
            isValid,
            if (isValid) -1 else R.string.text_error_expiry_date_less_than_present
        )
    }

    class ExpiryErrorMapper(
        private val fields: List<InputCardField>,
        private val expiry: String
    ) : Function<Throwable, PaymentAction> {
        override fun apply(throwable: Throwable): PaymentAction {
            val isRequired =
                fields.find { it.inputField == InputField.CARD_EXPIRATION_DATE }?.isRequired == true
            // Any error in the chain lands here. Empty input is valid only when the expiry field
            // is absent or optional, and anything else gets the invalid-date message.
            val isValid = expiry.isEmpty() && !isRequired
            return PaymentAction.ExpiryDateValidated(
                isValid,
                if (isValid) -1 else R.string.text_error_invalid_expiry_date
            )
        }
    }

    /**
     * A field absent from the form counts as valid; otherwise isValid is returned unchanged.
     */
    fun isFieldValid(field: InputCardField?, isValid: Boolean): Boolean = when (field) {
        null -> true
        else -> {
            // the required flag is read but does not change the result
            field.isRequired
            isValid
        }
    }
}
