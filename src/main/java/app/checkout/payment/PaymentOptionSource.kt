/*
 * Holds the repository, payment option and image service that the mappers share, and decides
 * whether a saved card counts as internal.
 */
package app.checkout.payment

import app.payment.api.PaymentRepository
import app.payment.util.CardValidator
import vn.wellaren.core.service.ImageService
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.PaymentOption
import vn.wellaren.paymentsdk.data.model.PaymentToken

class PaymentOptionSource(
    val paymentRepository: PaymentRepository,
    val paymentOption: PaymentOption,
    val imageService: ImageService
) {

    /**
     * Returns true only when the bank exists, is internal and has card settings, and the first
     * setting whose id prefix matches the card number is itself internal; any other case gives
     * false.
     */
    fun isInternalBankCard(token: PaymentToken, bank: Bank?): Boolean {
        if (bank != null) {
            if (bank.isInternal) {
                val cardNumber = token.bankNumber
                bank.cardSettings?.let {
                    return it.firstOrNull { setting ->
                        CardValidator.matchesIdPrefix(setting, cardNumber)
                    }?.isInternal ?: false
                }
            }
        }
        return false
    }
}
