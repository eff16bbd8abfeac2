/*
 * Reports a failed token load: it dismisses the progress dialog if there is one, then calls
 * onTokensLoaded with FAILURE. The code is 10001 for InvalidParameterException, the error raised
 * by these mappers' guards, and -1 for anything else.
 */
package vn.wellaren.paymentsdk

import io.reactivex.functions.Consumer
import java.security.InvalidParameterException
import vn.wellaren.model.GroupType
import vn.wellaren.paymentsdk.data.model.ResponseObject

internal class TokensErrorConsumer(private val listener: OnPaymentTokenListener) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        WellarenPaymentSDK.getInstance().progressDialog?.dismiss()
        listener.onTokensLoaded(
            GroupType.FAILURE,
            ResponseObject(if (e is InvalidParameterException) 10001 else -1, null)
        )
    }

}
