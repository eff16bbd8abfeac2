/*
 * Fragment base that builds its presenter lazily and ties it to the lifecycle. It attaches on
 * start, reattaches on resume only if detached, detaches on pause, and destroys and drops the
 * presenter on destroy. Subclasses must implement V, because the fragment casts itself to that
 * type.
 */
package app.core.mvi

abstract class BaseFragment<V : BaseView, P : Presenter<V>> : DialogHelper() {

    private var presenter: P? = null

    abstract fun createPresenter(): P

    open fun getPresenter(): P? {
        if (presenter == null) {
            presenter = createPresenter()
        }
        return presenter
    }

    override fun onStart() {
        super.onStart()
        getPresenter()?.attach(this as V)
    }

    override fun onResume() {
        super.onResume()
        getPresenter()?.attachIfDetached(this as V)
    }

    override fun onPause() {
        super.onPause()
        getPresenter()?.detach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseViews()
    }

    override fun onDestroy() {
        getPresenter()?.destroy()
        presenter = null
        super.onDestroy()
    }
}
