package payment.selection.state

import android.graphics.Bitmap
import app.core.mvi.ActionMarker
import vn.wellaren.model.Order
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentToken
import vn.wellaren.paymentsdk.data.model.SelectPaymentMethodItem

sealed class PaymentAction {
    class LoadedMethods(val methodsAndOrder: Pair<List<PaymentMethod>, Order?>) : PaymentAction()
    /**
     * Carries the image for one position so the renderer can redraw it; not interrupted, and the
     * reducer returns the state unchanged for it.
     */
    class ImageLoaded(val index: Int, val itemIndex: Int, val imagePair: Pair<Any, Bitmap?>) : PaymentAction(),
        ActionMarker {
        override fun isInterrupted(): Boolean = false
    }

    object Idle : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean = false
    }

    class SelectItem(val methodAndItem: Pair<Int, SelectPaymentMethodItem>) : PaymentAction()
    /**
     * The pair is not kept as a property, so the reducer cannot read it and this action only moves
     * a selection back to method showing.
     */
    class ResetSelection(pair: Pair<Int, SelectPaymentMethodItem>) : PaymentAction()
    /**
     * Interrupted, unlike the other marked actions; the reducer uses only the token, not the index.
     */
    class RemoveToken(val index: Int, val token: PaymentToken) : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean = true
    }

    object ClearSelection : PaymentAction()
    object Dismiss : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean = false
    }

    object Cancel : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean = false
    }
}
