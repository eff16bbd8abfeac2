/*
 * Lists the actions the transfer payment screen dispatches. Most also implement ActionMarker and
 * answer isInterrupted; ShowQrCode is the only one returning true. PaymentActionReducer turns
 * ShowImages, ShowQrCode and ShowLogo into state changes and ignores the rest.
 */
package app.payment.transfer.state

import android.graphics.Bitmap
import app.core.mvi.ActionMarker
import vn.wellaren.paymentsdk.data.model.GetOrderInfoResponse
import vn.wellaren.paymentsdk.data.model.SupportedApp

sealed class PaymentAction {
    object ShareImage : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean = false
    }
    object ShowGuideline : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean = false
    }
    class ShowOrderInfo(val orderInfoResponse: GetOrderInfoResponse) : PaymentAction(),ActionMarker {
        override fun isInterrupted(): Boolean = false
    }

    /**
     * ShowLogo and ShowImages do not implement ActionMarker, and their only effect shown here is
     * the state update in PaymentActionReducer. A null logo clears the stored one.
     */
    class ShowLogo(val logo: Bitmap?) : PaymentAction()

    class ShowImages(val list: List<Pair<SupportedApp, Bitmap?>>) : PaymentAction()

    object Back : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean = false
    }
    class ShowQrCode(val qrImage: Bitmap): PaymentAction(),ActionMarker {
        /**
         * This is the only action here whose isInterrupted returns true.
         */
        override fun isInterrupted(): Boolean = true
    }
    object RequestStoragePermission : PaymentAction(),ActionMarker {
        override fun isInterrupted(): Boolean = false
    }
    /**
     * imagePath is passed as given, and shouldSave is carried with it unchanged.
     */
    class SaveImage(val shouldSave: Boolean, val imagePath: String) :PaymentAction(),ActionMarker {
        override fun isInterrupted(): Boolean = false
    }
}
