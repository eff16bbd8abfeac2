/*
 * Declares the inputs the presenter subscribes to when attached, and the render callback it feeds
 * each new state.
 */
package app.payment.customerinfo

import app.core.mvi.BaseView
import app.payment.customerinfo.state.CustomerInfoViewState
import app.payment.flow.CustomerInfo
import io.reactivex.Observable

interface CustomerInfoView : BaseView {

    fun dataChanges(): Observable<CustomerInfo>

    fun phoneChanges(): Observable<String>

    fun emailChanges(): Observable<String>

    /**
     * Only the fact that a click occurred matters; the presenter ignores the value.
     */
    fun submitClicks(): Observable<Boolean>

    fun render(state: CustomerInfoViewState)
}
