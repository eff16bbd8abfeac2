package vn.wellaren.core.util

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxUtils {

    /**
     * Subscribes upstream on the IO scheduler and delivers on the main thread.
     */
    @JvmStatic
    fun <T> applyObservableIoTransformer(): ObservableTransformer<T, T> = ObservableTransformer {
        // Because subscribeOn is applied here, a fromCallable upstream runs its work on IO, and
        // items arrive on the main thread.
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
