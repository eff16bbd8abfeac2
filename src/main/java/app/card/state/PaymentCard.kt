/*
 * Holds the card-entry form state for a payment flow and turns it into an SDK CardInfo request.
 * The two subtypes share every field but one: a credit card carries a CVV and a domestic card an
 * issue date. The check methods test the number against the selected bank's first card setting,
 * the Luhn rule and the bank's prefix lists, while canUseToken reads the SDK's global user id and
 * the payment method's token flags. The base copy treats a null argument as "keep the current
 * value" and hands off to the data-class copy of the current subtype, so the subtype never
 * changes.
 */
package app.card.state

import android.graphics.Bitmap
import app.payment.flow.InputPaymentInfo as PaymentInfo
import app.payment.util.CardValidator
import app.payment.util.LuhnValidator
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.CardInfo
import vn.wellaren.paymentsdk.data.model.CardSetting
import vn.wellaren.paymentsdk.data.model.InputCardField
import vn.wellaren.paymentsdk.data.model.InputField

/**
 * Immutable card-entry state. Each change makes a new instance through copy(), and the
 * subtype picks which extra field is sent.
 */
sealed class PaymentCard {
    /**
     * Source of the payment method read by canUseToken; when it is null, canUseToken returns
     * false.
     */
    abstract val wrapper: PaymentInfo?
    abstract val banks: List<Pair<Bank, Bitmap?>>
    /**
     * The cache map is mutable and shared between copies made by copy(), so
     * writing to it affects every state that holds it.
     */
    abstract val cache: HashMap<String, Pair<Int, CardSetting>>

    /**
     * Only the first entry of this bank's cardSettings is used, both for the length check and for
     * the card type sent in buildCardInfo.
     */
    abstract val selectedBank: Bank?
    abstract val cardNumber: String
    abstract val holderName: String
    abstract val expiryDate: String
    abstract val phone: String
    abstract val email: String
    /**
     * Field kinds the bank asks for; buildCardInfo sends holder name, expiry, issue date and CVV
     * only when their kind appears here.
     */
    abstract val inputFields: List<InputCardField>
    abstract val lastSelectedBankLogo: Bitmap?
    abstract val enableSaveCardOption: Boolean
    abstract val isPaymentInternalSupported: Boolean
    /**
     * Stored rather than computed from the other fields, so it changes only when a caller passes
     * it to copy.
     */
    abstract val isStateValid: Boolean

    /**
     * Each optional field becomes an empty string when its kind is not in inputFields. With no
     * bank selected, the bank code is sent as an empty string and the card type as 0.
     */
    fun buildCardInfo(): CardInfo {
        val fields = inputFields.map { it.inputField }
        val setting = selectedBank?.cardSettings?.firstOrNull()

        val finalHolderName = if (fields.contains(InputField.CARD_HOLDER_NAME)) {
            holderName
        } else {
            ""
        }

        val finalExpiryDate = if (fields.contains(InputField.CARD_EXPIRATION_DATE)) {
            expiryDate
        } else {
            ""
        }

        // Only a DomesticCard has an issue date, so a CreditCard always sends an empty one.
        val finalIssueDate = if (this is PaymentCard.DomesticCard && fields.contains(InputField.CARD_ISSUANCE_DATE)) {
            issueDate
        } else {
            ""
        }

        // The when covers both sealed subtypes, so no else branch is needed; a DomesticCard always
        // sends an empty CVV.
        val finalCvv = when (this) {
            is PaymentCard.DomesticCard -> ""
            is PaymentCard.CreditCard -> if (fields.contains(InputField.CARD_CVV)) {
                cvv
            } else {
                ""
            }
        }

        return CardInfo
            .Builder()
            .bankCode(selectedBank?.bankCode ?: "")
            .cardNumber(cardNumber)
            .cardHolderName(finalHolderName)
            .expirationDate(finalExpiryDate)
            .issuanceDate(finalIssueDate)
            .cvv(finalCvv)
            .requireSaveCard(enableSaveCardOption)
            .cardType(setting?.bankType ?: 0)
            .build()
    }

    // Compares the card number length with the comma-separated lengths of the bank's first card setting
    fun isCardNumberLengthValid(): Boolean {
        val paymentMethod = selectedBank?.cardSettings?.firstOrNull()
        val cardLength = paymentMethod?.cardNumberLength ?: ""

        // Spaces are stripped and each entry is parsed, with unparsable entries becoming 0. For
        // example "16, 19" gives [16, 19]. An empty or missing setting gives [""], which becomes
        // [0], so only an empty card number then passes. Three or more entries fall back to
        // accepting 16 or 19 digits.
        val internalLengthList = cardLength.trim().replace(" ", "").split(",").map { it.toIntOrNull() ?: 0 }
        return when (internalLengthList.size) {
            1 -> cardNumber.length == internalLengthList[0]
            2 -> cardNumber.length == internalLengthList[0] || cardNumber.length == internalLengthList[1]
            else -> cardNumber.length == 16 || cardNumber.length == 19
        }
    }

    fun isCardNumberValid(): Boolean {
        return LuhnValidator.isValidLuhn(cardNumber)
    }

    /**
     * When the bank list is non-empty, any selected bank counts as a match and no prefix is
     * checked. Prefixes from CardValidator.splitCsv are tested only when the list is empty. With
     * no bank selected, the result is false either way.
     */
    fun matchesBankIdentification(): Boolean {
        if (banks.isNotEmpty()) {
            return selectedBank != null
        } else {
            return selectedBank
                ?.cardSettings
                ?.any { settings ->
                    CardValidator.splitCsv(settings.identificationNumber).any { prefix -> cardNumber.startsWith(prefix) }
                } ?: false
        }
    }

    fun canUseToken(): Boolean {
        // The user id value is not used. An empty id just ends the check with false.
        WellarenPaymentSDK.getInstance().paymentOption.userId.takeIf { it.isNotEmpty() } ?: return false
        val paymentMethod = wrapper?.method ?: return false

        // The method-level token flag and the first bank's flag must both be true.
        if (!paymentMethod.isTokenSupported()) {
            return false
        }

        // An empty or null bank list, or a null flag, gives false.
        return paymentMethod.banks?.firstOrNull()?.isSupportToken ?: return false
    }

    /**
     * A null argument keeps the current value. For that reason selectedBank and
     * lastSelectedBankLogo are passed as lambdas: a lambda that returns null clears the field,
     * while omitting it keeps the old value. A cache map carried over is the same instance, not a
     * new map.
     */
    fun copy(
        wrapper: PaymentInfo? = null,
        banks: List<Pair<Bank, Bitmap?>>? = null,
        cache: HashMap<String, Pair<Int, CardSetting>>? = null,
        selectedBank: (() -> Bank?)? = null,
        cardNumber: String? = null,
        holderName: String? = null,
        expiryDate: String? = null,
        phone: String? = null,
        email: String? = null,
        inputFields: List<InputCardField>? = null,
        lastSelectedBankLogo: (() -> Bitmap?)? = null,
        isStateValid: Boolean? = null,
        enableSaveCardOption: Boolean? = null,
        isPaymentInternalSupported: Boolean? = null,
    ): PaymentCard {
        // The smart cast lets each branch call the subtype's generated copy, whose non-null
        // parameters make it the more specific overload. cvv and issueDate are not passed, so they
        // keep their current values.
        return when (this) {
            is CreditCard -> copy(
                wrapper = wrapper ?: this.wrapper,
                banks = banks ?: this.banks,
                cache = cache ?: this.cache,
                selectedBank = if (selectedBank != null) selectedBank() else this.selectedBank,
                cardNumber = cardNumber ?: this.cardNumber,
                holderName = holderName ?: this.holderName,
                expiryDate = expiryDate ?: this.expiryDate,
                phone = phone ?: this.phone,
                email = email ?: this.email,
                inputFields = inputFields ?: this.inputFields,
                lastSelectedBankLogo = if (lastSelectedBankLogo != null) lastSelectedBankLogo() else this.lastSelectedBankLogo,
                isStateValid = isStateValid ?: this.isStateValid,
                enableSaveCardOption = enableSaveCardOption ?: this.enableSaveCardOption,
                isPaymentInternalSupported = isPaymentInternalSupported ?: this.isPaymentInternalSupported
            )

            is DomesticCard -> copy(
                wrapper = wrapper ?: this.wrapper,
                banks = banks ?: this.banks,
                cache = cache ?: this.cache,
                selectedBank = if (selectedBank != null) selectedBank() else this.selectedBank,
                cardNumber = cardNumber ?: this.cardNumber,
                holderName = holderName ?: this.holderName,
                expiryDate = expiryDate ?: this.expiryDate,
                phone = phone ?: this.phone,
                email = email ?: this.email,
                inputFields = inputFields ?: this.inputFields,
                lastSelectedBankLogo = if (lastSelectedBankLogo != null) lastSelectedBankLogo() else this.lastSelectedBankLogo,
                isStateValid = isStateValid ?: this.isStateValid,
                enableSaveCardOption = enableSaveCardOption ?: this.enableSaveCardOption,
                isPaymentInternalSupported = isPaymentInternalSupported ?: this.isPaymentInternalSupported
            )
        }
    }

    /**
     * The cvv reaches CardInfo only when CARD_CVV is in inputFields. isPaymentInternalSupported
     * defaults to true, unlike the other flags.
     */
    data class CreditCard(
        override val wrapper: PaymentInfo? = null,
        override val banks: List<Pair<Bank, Bitmap?>> = emptyList(),
        override val cache: HashMap<String, Pair<Int, CardSetting>> = hashMapOf(),
        override val selectedBank: Bank? = null,
        override val cardNumber: String = "",
        override val holderName: String = "",
        override val expiryDate: String = "",
        override val phone: String = "",
        override val email: String = "",
        override val inputFields: List<InputCardField> = emptyList(),
        override val lastSelectedBankLogo: Bitmap? = null,
        override val isStateValid: Boolean = false,
        override val enableSaveCardOption: Boolean = false,
        override val isPaymentInternalSupported: Boolean = true,
        val cvv: String = ""
    ) : PaymentCard()

    /**
     * The issueDate reaches CardInfo only when CARD_ISSUANCE_DATE is in inputFields, and this
     * subtype never sends a CVV.
     */
    data class DomesticCard(
        override val wrapper: PaymentInfo? = null,
        override val banks: List<Pair<Bank, Bitmap?>> = emptyList(),
        override val cache: HashMap<String, Pair<Int, CardSetting>> = hashMapOf(),
        override val selectedBank: Bank? = null,
        override val cardNumber: String = "",
        override val holderName: String = "",
        override val expiryDate: String = "",
        override val phone: String = "",
        override val email: String = "",
        override val inputFields: List<InputCardField> = emptyList(),
        override val lastSelectedBankLogo: Bitmap? = null,
        override val isStateValid: Boolean = false,
        override val enableSaveCardOption: Boolean = false,
        override val isPaymentInternalSupported: Boolean = true,
        val issueDate: String = ""
    ) : PaymentCard()
}
