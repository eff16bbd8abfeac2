/*
 * Reports tokens that loaded: it dismisses the SDK progress dialog if one exists, then calls
 * onTokensLoaded with SUCCESS, code 0 and a ResponseData wrapping the list.
 */
package vn.wellaren.paymentsdk

import io.reactivex.functions.Consumer
import vn.wellaren.model.GroupType
import vn.wellaren.paymentsdk.data.model.ResponseData
import vn.wellaren.paymentsdk.data.model.ResponseObject
import vn.wellaren.paymentsdk.data.model.TokenWrapper

internal class TokensSuccessConsumer(private val listener: OnPaymentTokenListener) :
    Consumer<List<TokenWrapper>> {

    /**
     * An empty list is still reported as SUCCESS with code 0.
     */
    override fun accept(list: List<TokenWrapper>) {
        WellarenPaymentSDK.getInstance().progressDialog?.dismiss()
        listener.onTokensLoaded(
            GroupType.SUCCESS,
            ResponseObject(
                0,
                ResponseData.create(tokenWrappers = list)
            )
        )
    }

}
