/*
 * Presenter base that holds the view weakly and tracks whether it is attached. It merges action
 * streams through an ActionHandler, built from the store and the view, into states that are
 * delivered on the main thread. The store must be set before bindActions runs. destroy disposes
 * the subscriptions for good.
 */
package app.core.mvi

import app.transfer.di.logError
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference
import vn.wellaren.core.ext.addTo
import vn.wellaren.core.util.Ln

abstract class BasePresenter<V : BaseView, VS : Any, A : Any> : Presenter<V> {
    lateinit var store: Store<VS, A>

    private var viewRef: WeakReference<V>? = null

    private var attached = false

    /**
     * Once destroy has disposed this composite, anything added later is disposed at once.
     */
    val disposables: CompositeDisposable by lazy(LazyThreadSafetyMode.NONE) { CompositeDisposable() }

    override fun attach(view: V) {
        attached = true
        viewRef?.clear()
        viewRef = WeakReference(view)
        bind(view)
    }

    /**
     * Runs when the view is attached, after it is kept.
     */
    open fun bind(view: V) {}

    /**
     * Runs when the view is detached, before it is dropped.
     */
    open fun unbind() {}

    override fun detach() {
        unbind()
        viewRef?.clear()
        viewRef = null

        attached = false
    }

    override fun attachIfDetached(view: V) {
        if (attached) return
        attach(view)
    }

    override fun destroy() {
        attached = false
        disposables.dispose()
    }

    fun bindActions(actions: List<Observable<A>>, func: (VS) -> Unit) {
        // Clears earlier subscriptions, so only the latest set of actions stays bound.
        // mergeDelayError holds back any error until all sources end.
        disposables.clear()

        Observable.mergeDelayError(actions)
            .compose(object : ObservableTransformer<A, VS> {
                override fun apply(action: Observable<A>): ObservableSource<VS> {
                    // The view is read once, when bindActions runs. If there is no view, or the
                    // view is not an ActionListener, the listener is null.
                    return action.flatMap(ActionHandler<VS, A>(store, viewRef?.get() as? ActionListener<VS>))
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer(func), Consumer { throwable -> Ln.logError(throwable) })
            .addTo(disposables)
    }
}
