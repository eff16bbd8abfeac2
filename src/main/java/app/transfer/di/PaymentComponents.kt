package app.transfer.di

import payment.local.preferences.PaymentOptionProvider
import payment.remote.PaymentDataSource
import vn.wellaren.core.service.EncryptionService
import vn.wellaren.core.service.ImageService
import vn.wellaren.paymentsdk.data.model.TokenManager

/**
 * The root component interface. This gives who is subscribing to it, the access to all objects needed for payment sdk
 */
interface PaymentComponents {

    fun getPaymentPreferences(): PaymentOptionProvider

    fun getImageService(): ImageService

    fun getPaymentRepository(): PaymentDataSource


    fun getTokenManager(): TokenManager

    fun getEncryptionService(): EncryptionService
}
