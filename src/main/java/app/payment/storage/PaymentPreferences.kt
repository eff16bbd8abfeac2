/*
 * Implements PaymentOptionProvider by binding each property to its own key in one preference file
 * through delegates, with pendingTransaction stored as Gson JSON. When the "finish-sdk" key
 * changes, onPreferenceChanged pushes the flag's new value into a subject, and observeFinishSdk
 * hands that subject out on the Android main thread.
 */
package app.payment.storage

import android.content.Context
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import vn.wellaren.core.preference.WellarenPreference
import vn.wellaren.paymentsdk.data.model.PendingTransaction

internal class PaymentPreferences(context: Context, gson: Gson) :
    WellarenPreference(context),
    PaymentOptionProvider {

    /**
     * Built on first use; a PublishSubject sends only later changes, so a new subscriber does not
     * receive the current flag.
     */
    private val finishSdkSubject by lazy(SubjectFactory)
    override var shouldFinishSdk by BooleanPreference(preference, "finish-sdk", false)

    override var disabledCopyright by BooleanPreference(preference, "disabled-copyright", false)

    override var pendingTransaction: PendingTransaction?
        by AnyPreference<PendingTransaction>(
            preference, "pending-transaction", gson, PendingTransactionToken().type
        )

    override var shouldShowWarning by BooleanPreference(preference, "show-warning", false)

    override var isWriteStoragePermissionDeniedPermanently by BooleanPreference(
        preference,
        "py_is_write_storage_permission_denied_permanently",
        false
    )

    override val preferenceName: String get() = "wellaren-payment"

    override fun clearShouldFinishSdk() {
        shouldFinishSdk = false
    }

    override fun clearShouldShowWarning() {
        shouldShowWarning = false
    }

    /**
     * hide stops callers from casting back to the subject and emitting values themselves.
     */
    override fun observeFinishSdk(): Observable<Boolean> =
        finishSdkSubject.observeOn(AndroidSchedulers.mainThread()).hide()

    /**
     * Leaves disabledCopyright and the storage-permission flag as they are.
     */
    override fun reset() {
        shouldFinishSdk = false
        shouldShowWarning = false
        pendingTransaction = null
    }

    override fun onPreferenceChanged(key: String?) {
        when (key) {
            "finish-sdk" -> finishSdkSubject.onNext(shouldFinishSdk)
        }
    }
}
