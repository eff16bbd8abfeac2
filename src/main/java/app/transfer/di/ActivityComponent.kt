/*
 * Lists what a transfer screen needs: presenter, payment repository, preferences, image service
 * and content resolver, all as read-only properties.
 */
package app.transfer.di

import android.content.ContentResolver
import app.payment.storage.PaymentOptionProvider
import app.payment.api.PaymentRepository
import app.navigation.TransferPresenter
import vn.wellaren.core.service.ImageService

interface ActivityComponent {
    val presenter: TransferPresenter
    val dataStore: PaymentRepository
    val contentResolver: ContentResolver
    val imageService: ImageService
    val paymentPreferences: PaymentOptionProvider
}
