/*
 * Defines every action that CheckoutReducer accepts and the data each one carries. Token,
 * selection, bank-list, image, pre-order, token-removal and navigation actions change
 * PaymentMethodViewState. The rest, such as OpenAppState, LoadingState, ErrorState, Pay and the
 * installment and period actions, fall into the reducer's else branch, so the state stays the same
 * for them.
 */
package payment.method.state

import android.graphics.Bitmap
import app.core.mvi.ActionMarker
import vn.wellaren.model.Order
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentToken
import vn.wellaren.paymentsdk.data.model.SupportedApp

/**
 * Actions consumed by CheckoutReducer. Those implementing ActionMarker also report isInterrupted,
 * which is true for navigation actions such as NavigateToWeb and false for progress and
 * status ones.
 */
sealed class CheckoutAction {

    /**
     * currentMethod defaults to -1, which selectedMethod() resolves to Unknown. The reducer also
     * swaps in a fresh, empty image cache when it handles this action.
     */
    class TokenUpdateState(val order: Order?, val paymentMethods: List<PaymentMethod>, val currentMethod: Int = -1) :
        CheckoutAction()

    object Idle : CheckoutAction()
    /**
     * methodIndex is read directly as paymentMethods[methodIndex] in the reducer, so a value
     * outside the list throws instead of being clamped.
     */
    class SelectMethod(val methodIndex: Int) : CheckoutAction()
    /**
     * The reducer selects paymentMethod by its position in the current list, which is -1 and so
     * Unknown if it is absent, and stores bank next to it.
     */
    class BankMethodState(val paymentMethod: PaymentMethod, val bank: Bank) : CheckoutAction(), ActionMarker {
        override fun isInterrupted() = true
    }

    /**
     * Only the selection changes; the token itself is not stored by the reducer for this action.
     */
    class SelectToken(val paymentMethod: PaymentMethod, val token: PaymentToken) : CheckoutAction(), ActionMarker {
        override fun isInterrupted() = true
    }


    /**
     * The list replaces the banks of the currently selected method, so a method must already be
     * selected when this arrives.
     */
    class BankListState(val banks: List<Bank>) : CheckoutAction()
    /**
     * The reducer leaves the state untouched for this action.
     */
    class OpenAppState(val app: SupportedApp, val appLink: String) : CheckoutAction(), ActionMarker {
        override fun isInterrupted() = false
    }

    class InstallAppState(val appName: String) : CheckoutAction(), ActionMarker {
        override fun isInterrupted() = false
    }

    object NavigateToCustomerInput : CheckoutAction(), ActionMarker {
        override fun isInterrupted() = true

    }

    object NavigateToPayAtStore : CheckoutAction(), ActionMarker {
        override fun isInterrupted() = true

    }

    object NavigateToQRCode : CheckoutAction(), ActionMarker {
        override fun isInterrupted() = true

    }

    object NavigateToCustomerInfo : CheckoutAction(), ActionMarker {
        override fun isInterrupted() = true

    }

    class DownloadAppState(val app: SupportedApp, val downloadLink: String) : CheckoutAction(), ActionMarker {
        override fun isInterrupted() = false
    }

    /**
     * Stored under the selected method's type. Position i is expected to hold the image of token
     * i, because token removal drops images by that position.
     */
    class BitmapListState(val imageList: List<Bitmap?>) : CheckoutAction()

    object NavigateToWeb : CheckoutAction(), ActionMarker {
        override fun isInterrupted() = true
    }

    /**
     * paymentToken overwrites any token already held, including with null.
     */
    class PreOrderCreated(val response: CreatePreOrderResponse, val paymentToken: PaymentToken?) : CheckoutAction()

    object NavigateToPayTransfer : CheckoutAction(), ActionMarker {
        override fun isInterrupted() = true
    }

    object Pay : CheckoutAction(), ActionMarker {
        override fun isInterrupted() = false
    }

    /**
     * Names the token to delete from the selected Token method. When that method's last token
     * goes, the method itself is dropped.
     */
    class TokenItemState(val paymentToken: PaymentToken) : CheckoutAction(), ActionMarker {
        override fun isInterrupted() = true
    }

    object EmptyBankState : CheckoutAction(), ActionMarker {
        override fun isInterrupted() = false
    }

    object LoadingState : CheckoutAction(), ActionMarker {
        override fun isInterrupted() = false
    }

    class ErrorState(val error: Throwable) : CheckoutAction(), ActionMarker {
        override fun isInterrupted() = false
    }

    /**
     * The defaults give an empty bank name and a zero fee; the reducer reads neither field.
     */
    class InstallmentMinState(val bankName: String = "", val fee: Double = 0.0) : CheckoutAction(), ActionMarker {
        override fun isInterrupted() = false
    }

    class InstallmentMaxState(val bankName: String = "", val fee: Double = 0.0) : CheckoutAction(), ActionMarker {
        override fun isInterrupted() = false
    }

    class PeriodState(val bankName: String = "", period: String = "") : CheckoutAction(), ActionMarker {
        override fun isInterrupted() = false
    }

}
