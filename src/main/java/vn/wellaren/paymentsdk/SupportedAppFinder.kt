/*
 * Builds the launch data for app-to-app payment from a created pre-order. It finds the supported
 * app named by option.appCode, fetches that app's link for the order, and checks the link with
 * AppLinkValidator. The result is the pre-order, app and link Triple.
 */
package vn.wellaren.paymentsdk

import io.reactivex.Single
import io.reactivex.functions.Function
import java.security.InvalidParameterException
import vn.wellaren.paymentsdk.data.model.AppLinkResponse
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.PaymentOption
import vn.wellaren.paymentsdk.data.model.SupportedApp

/**
 * Find supported apps
 */
internal class SupportedAppFinder(private val option: PaymentOption) :
    Function<CreatePreOrderResponse, Single<Triple<CreatePreOrderResponse, SupportedApp, AppLinkResponse>>> {

    override fun apply(response: CreatePreOrderResponse): Single<Triple<CreatePreOrderResponse, SupportedApp, AppLinkResponse>> {
        val list: List<SupportedApp> = response.supportedApps ?: listOf()
        // The match ignores case, and the first match wins if codes repeat. A null supportedApps
        // list counts as empty, so it fails with InvalidParameterException.
        val app: SupportedApp? = list.firstOrNull { it.appCode.equals(option.appCode, true) }

        return if (app == null) {
            Single.error(InvalidParameterException())
        } else {
            // A null orderId is sent as an empty string.
            WellarenPaymentSDK.getInstance().interactor.getAppLink(app.appCode, response.orderId ?: "")
                .map(AppLinkValidator(response, app))
        }
    }

}
