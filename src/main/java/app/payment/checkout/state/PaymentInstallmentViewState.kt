/*
 * Holds the immutable state of an installment checkout screen: loaded banks with optional logos,
 * the chosen bank, card and contact input with validity flags, and the installment periods. The
 * checks read the first card setting of the selected bank to test number length, bank match and
 * the Luhn checksum, and isValid combines them. toCardInfo turns the same state into a CardInfo.
 */
package app.payment.checkout.state

import android.graphics.Bitmap
import app.payment.util.CardValidator
import app.payment.util.LuhnValidator
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.CardInfo
import vn.wellaren.paymentsdk.data.model.CardSetting
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.InputCardField
import vn.wellaren.paymentsdk.data.model.PaymentMethod

data class PaymentInstallmentViewState(
    // Payment method
    val orderResponse: CreatePreOrderResponse? = null,
    val paymentMethod: PaymentMethod = PaymentMethod.Unknown(),
    val banks: List<Pair<Bank, Bitmap?>> = emptyList(),
    val cache: HashMap<String, Pair<Int, CardSetting>> = hashMapOf(),
    val selectedBank: Pair<Bank, Bitmap?>? = null,

    // Card inputs
    val inputFields: List<InputCardField> = emptyList(),
    val cardNumber: String = "",
    val holderName: String = "",
    val isHolderNameValid: Boolean = false,
    val issueDate: String = "",
    val isIssueDateValid: Boolean = false,
    val expiryDate: String = "",
    val isExpiryDateValid: Boolean = false,
    val cvv: String = "",
    val isCvvValid: Boolean = false,

    // Period
    val period: String = "",
    val periods: List<String> = mutableListOf(),

    // Contact info
    val phone: String = "",
    val isPhoneValid: Boolean = false,
    val email: String = "",
    val isEmailValid: Boolean = false,

    // Payment method feature config
    val isPaymentInternalSupported: Boolean = false
) {
    companion object {
        /**
         * Shared instance with every field at its default.
         */
        val EMPTY = PaymentInstallmentViewState()
    }

    /**
     * A missing bank or setting falls back to empty codes and zero ids; period must hold an
     * integer string, because toInt throws otherwise.
     */
    fun toCardInfo(): CardInfo {
        val bank = selectedBank?.first
        val cardSetting = bank?.cardSettings?.firstOrNull()
        return CardInfo.Builder()
            .bankCode(bank?.bankCode ?: "")
            .bankId(bank?.bankId ?: 0)
            .cardNumber(cardNumber)
            .cardType(cardSetting?.bankType ?: 0)
            .cardCode(cardSetting?.cardCode ?: "")
            .cardHolderName(holderName)
            .expirationDate(expiryDate)
            .issuanceDate(issueDate)
            .cvv(cvv)
            .period(period.toInt())
            .build()
    }

    fun isCardNumberLengthValid(): Boolean {
        val cardSetting = selectedBank?.first?.cardSettings?.firstOrNull()
        // A missing length setting is parsed as an empty string; unparseable entries count as 0
        val cardNumberLengths = (cardSetting?.cardNumberLength ?: "").trim().replace(" ", "").split(",")
        // For the setting "16, 19", removing spaces gives "16,19" and then [16, 19], so a 16- or
        // 19-digit number passes. With no setting, splitting "" gives [""] and then [0], so only
        // an empty number matches.
        val lengths = cardNumberLengths.map { it.toIntOrNull() ?: 0 }
        return when {
            lengths.size == 1 -> cardNumber.length == lengths.first()
            lengths.size == 2 -> (cardNumber.length == lengths[0] || cardNumber.length == lengths[1])
            else -> cardNumber.length == 16 || cardNumber.length == 19
        }
    }

    fun isCardNumberValid(): Boolean {
        return LuhnValidator.isValidLuhn(cardNumber)
    }

    fun isCardSettingMismatch(): Boolean {
        val cardSetting = selectedBank?.first?.cardSettings?.first()
        return !CardValidator.isCardInBank(cardNumber, cardSetting)
    }

    fun isValid(): Boolean {
        // The && chain runs left to right and stops at the first false check.
        return isBankDetected() && isCardNumberLengthValid() && isCardSettingMismatch() && isCardNumberValid()
    }

    fun isBankDetected(): Boolean {
        // When a bank list is loaded, detection only needs a chosen bank.
        return if (banks.isNotEmpty()) {
            selectedBank != null
        } else {
            // Uses the first six digits as the prefix, or the whole number when it is shorter. The
            // result is true only when a selected bank has a card setting whose identification
            // number contains that prefix.
            val bin = if (cardNumber.isNotEmpty() && cardNumber.length >= 6) {
                cardNumber.substring(0, 6)
            } else {
                cardNumber
            }
            selectedBank?.first
                ?.cardSettings
                ?.firstOrNull { it.identificationNumber?.contains(bin) ?: false } != null
        }
    }
}
