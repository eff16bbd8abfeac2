/*
 * Map step that accepts an app link only when it is complete, and bundles it with the pre-order
 * and app captured at construction into the Triple that the launch step consumes.
 */
package vn.wellaren.paymentsdk

import io.reactivex.functions.Function
import kotlin.Triple
import vn.wellaren.paymentsdk.data.exception.AppUnsupportedException
import vn.wellaren.paymentsdk.data.model.AppLinkResponse
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.SupportedApp

/**
 * Validate applink
 */
internal class AppLinkValidator(
    private val response: CreatePreOrderResponse,
    private val app: SupportedApp
) : Function<AppLinkResponse, Triple<CreatePreOrderResponse, SupportedApp, AppLinkResponse>> {

    override fun apply(appLink: AppLinkResponse): Triple<CreatePreOrderResponse, SupportedApp, AppLinkResponse> {
        // Both URLs are required; a null or empty value in either one throws
        // AppUnsupportedException, which the surrounding map turns into an error on the stream.
        return if (appLink.appLinkUrl.isNullOrEmpty() || appLink.appDownloadUrl.isNullOrEmpty()) {
            throw AppUnsupportedException
        } else {
            Triple(response, app, appLink)
        }
    }

}
