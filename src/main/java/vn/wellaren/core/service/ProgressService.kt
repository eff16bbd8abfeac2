/*
 * Shows a non-cancelable progress dialog while an RxJava stream runs. Each transformer uses Rx
 * using(): the resource step shows the dialog, the source is wrapped by a process extension that
 * also listens for dialog cancellation, and the disposer dismisses the dialog when the stream ends
 * or is disposed. Subscription and delivery both run on the Android main thread, where dialogs
 * must be touched.
 */
package vn.wellaren.core.service

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.CancellationException
import kotlin.LazyThreadSafetyMode
import vn.wellaren.core.R

class ProgressService(val activity: Activity) {

    /**
     * Inflated once and shared by every dialog, and an Android view can have only one parent at a
     * time.
     */
    private val progressView: View
            by lazy(LazyThreadSafetyMode.NONE) {
                LayoutInflater.from(activity).inflate(R.layout.py_dialog_progress, null, false)
            }

    private var progressDialog: AlertDialog? = null

    /**
     * Builds a new dialog only while the shared view has no parent; while an earlier dialog still
     * holds the view, that same dialog is returned.
     */
    private fun getProgressDialog(): AlertDialog? {
        if (progressView.parent == null)
            progressDialog =
                AlertDialog.Builder(activity)
                    .setView(progressView)
                    .setCancelable(false)
                    .create()
        return progressDialog
    }

    private fun Completable.process(dialog: AlertDialog?): Completable =
        Completable.create { emitter ->
            if (emitter.isDisposed) return@create
            // Cancelling counts as normal completion here, whereas the Observable and Single
            // wrappers report it as a CancellationException.
            dialog?.setOnCancelListener { emitter.onComplete() }
            emitter.setDisposable(
                subscribe({ emitter.onComplete() }, emitter::onError)
            )
        }

    private fun <T> Observable<T>.process(dialog: AlertDialog?): Observable<T> =
        Observable.create { emitter ->
            if (emitter.isDisposed) return@create
            dialog?.setOnCancelListener { emitter.onError(CancellationException()) }
            emitter.setDisposable(
                subscribe({
                    emitter.onNext(it)
                    // Completing after each item means only the first upstream item reaches
                    // downstream; the emitter is finished after that.
                    emitter.onComplete()
                }, emitter::onError)
            )
        }

    private fun <T> Single<T>.process(dialog: AlertDialog?): Single<T> =
        Single.create { emitter ->
            if (emitter.isDisposed) return@create
            dialog?.setOnCancelListener { emitter.onError(CancellationException()) }
            emitter.setDisposable(
                subscribe(emitter::onSuccess, emitter::onError)
            )
        }

    /**
     * Use with compose(); the dialog is dismissed whether the stream succeeds, fails, is cancelled
     * or is disposed.
     */
    fun <T> applyObservableLoading() =
        ObservableTransformer<T, T> {
            Observable.using(
                {
                    getProgressDialog()?.apply { show() }
                },
                { dialog ->
                    it.process(dialog)
                },
                { dialog ->
                    dialog?.run { if (isShowing) dismiss() }
                }
            ).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
        }

    fun <T> applySingleLoading() =
        SingleTransformer<T, T> {
            Single.using(
                {
                    getProgressDialog()?.apply { show() }
                },
                { dialog ->
                    it.process(dialog)
                },
                { dialog ->
                    dialog?.run { if (isShowing) dismiss() }
                }
            ).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
        }
}
