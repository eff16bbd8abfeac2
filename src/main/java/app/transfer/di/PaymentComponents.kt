package app.transfer.di

import app.payment.storage.PaymentOptionProvider
import app.payment.api.PaymentRepository as PaymentDataSource
import vn.wellaren.core.service.EncryptionService
import vn.wellaren.core.service.ImageService
import vn.wellaren.paymentsdk.data.model.TokenManager

/**
 * The root component interface. This gives who is subscribing to it, the access to all objects needed for payment sdk
 */
interface PaymentComponents {

    val paymentPreferences: PaymentOptionProvider

    val imageService: ImageService

    val paymentRepository: PaymentDataSource


    val tokenManager: TokenManager

    val encryptionService: EncryptionService
}
