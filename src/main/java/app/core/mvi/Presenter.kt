/*
 * Lifecycle contract driven by a view host: attach, detach, reattach only when detached, and
 * destroy.
 */
package app.core.mvi

interface Presenter<V : BaseView> {
    fun attach(view: V)
    fun detach()
    fun attachIfDetached(view: V)
    fun destroy()
}
