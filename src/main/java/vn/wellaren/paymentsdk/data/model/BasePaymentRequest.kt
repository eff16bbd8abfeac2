/*
 * Base payment request taking its language from the SDK singleton's options and a fixed version.
 */
package vn.wellaren.paymentsdk.data.model

import vn.wellaren.model.WellarenRequest
import vn.wellaren.paymentsdk.WellarenPaymentSDK

open class BasePaymentRequest :
    WellarenRequest(
        language = WellarenPaymentSDK.getInstance().paymentOption.language,
        version = "3.0.0-RC24"
    )
