/*
 * Dialog base that creates a presenter on start if none exists and attaches the dialog as its
 * view. On stop it destroys and drops the presenter, so each start gets a fresh one.
 */
package app.core.mvi

import android.content.Context
import vn.wellaren.core.widget.WellarenDialog

abstract class BaseMvpDialog<V : BaseView, P : Presenter<V>>(context: Context) :
    WellarenDialog(context) {

    private var presenter: P? = null

    abstract fun createPresenter(): P

    @Suppress("UNCHECKED_CAST")
    override fun onStart() {
        super.onStart()
        this.presenter = presenter ?: createPresenter()
        presenter?.attach(this as V)
    }

    override fun onStop() {
        presenter = presenter ?: createPresenter()
        presenter?.destroy()
        presenter = null
        super.onStop()
    }
}
