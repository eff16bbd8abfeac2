/*
 * Builds a transfer screen's dependencies from an activity and a shared PaymentComponents, to
 * which it also delegates every PaymentComponents member. Each property is created lazily on first
 * read and then cached, and paymentPreferences reads through the private lazy field, so it returns
 * the same instance each time.
 */
package app.transfer.di

import android.content.ContentResolver
import app.payment.storage.PaymentOptionProvider
import app.payment.api.PaymentRepository
import app.navigation.TransferPresenter
import app.navigation.TransferPresenterImpl
import vn.wellaren.core.service.ImageService
import vn.wellaren.paymentsdk.ui.transfer.PayTransferActivity as TransferActivity

class ActivityComponentImpl(
    activity: TransferActivity,
    private val coreComponent: PaymentComponents
) : ActivityComponent, PaymentComponents by coreComponent {

    override val presenter: TransferPresenter by lazy { TransferPresenterImpl(activity) }
    private val repository: PaymentOptionProvider by lazy { coreComponent.paymentPreferences }
    override val dataStore: PaymentRepository by lazy { coreComponent.paymentRepository }
    /**
     * Read from the activity on first access, not when the component is built.
     */
    override val contentResolver: ContentResolver by lazy { activity.contentResolver }
    override val imageService: ImageService by lazy { coreComponent.imageService }

    override val paymentPreferences: PaymentOptionProvider get() = repository
}
