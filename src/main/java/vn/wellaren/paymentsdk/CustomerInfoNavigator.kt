/*
 * Stateless consumer that hands each emitted NavigationData to the SDK singleton's
 * navigateToCustomerInfo.
 */
package vn.wellaren.paymentsdk

import io.reactivex.functions.Consumer

internal object CustomerInfoNavigator : Consumer<WellarenPaymentSDK.NavigationData> {

    override fun accept(wrapper: WellarenPaymentSDK.NavigationData) {
        WellarenPaymentSDK.getInstance().navigateToCustomerInfo(wrapper)
    }

}
