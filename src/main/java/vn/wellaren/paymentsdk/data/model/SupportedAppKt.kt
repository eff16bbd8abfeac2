@file:JvmName("SupportedAppKt")

package vn.wellaren.paymentsdk.data.model

internal const val APP_ZALOPAY_PACKAGE_NAME = "vn.com.vng.zalopay"

internal const val APP_MOMO_PACKAGE_NAME = "com.mservice.momotransfer"
internal const val APP_SHOPEEPAY_PACKAGE_NAME = "com.beeasy.toppay"
internal const val APP_SMARTPAY_PACKAGE_NAME = "vn.com.paysmart"

/**
 * Values must match the AppCode strings returned by the server exactly.
 */
internal const val APP_MOMO = "MOMO"
internal const val APP_ZALO_PAY = "ZALOPAY"
internal const val APP_WELLAREN = "WELLAREN"
/**
 * The server code "AIRPAY" maps to the ShopeePay package.
 */
internal const val APP_SHOPEEPAY = "AIRPAY"
internal const val APP_SMARTPAY = "SMARTPAY"

internal const val APP_ZALO_PAY_SCHEME = "zalopay://pay"

internal const val APP_WELLAREN_PACKAGE_NAME = "vn.wellaren"
