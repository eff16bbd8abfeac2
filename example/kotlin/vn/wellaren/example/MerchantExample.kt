/*
 * Example of the merchant app's part (not the SDK's): initialise the SDK from the manifest meta-data, turn the
 * shop's own order into an Order, build a PaymentOption with a theme, and call pay / selectMethod with a listener
 * that prints what it receives. MerchantExampleRun runs it under Robolectric against the gateway stand-in.
 */
package vn.wellaren.example

import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import java.security.MessageDigest
import vn.wellaren.WellarenSdk
import vn.wellaren.model.Language
import vn.wellaren.model.Order
import vn.wellaren.model.OrderConverter
import vn.wellaren.paymentsdk.OnWellarenPaymentCompleteListener
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentOption
import vn.wellaren.paymentsdk.data.model.ResponseObject

/** The shop's own order. */
data class ShopOrder(val orderNo: String, val amount: Long, val description: String)

/**
 * The shop's server signs its order info; the key is the one the gateway gave the shop
 * (here the stand-in's data file).
 */
class ShopOrderConverter(private val checksumKey: String) : OrderConverter {
    override fun <T> convert(data: T): Order {
        // Anything but a ShopOrder throws ClassCastException here.
        val order = data as ShopOrder
        val info = "<shops><shop><order><order_no>${order.orderNo}</order_no>" +
            "<order_cash_amount>${order.amount}</order_cash_amount>" +
            "<order_description>${order.description}</order_description></order></shop></shops>"
        // The key goes before the info, and the bytes are UTF-8, Kotlin's default for toByteArray;
        // changing either changes every checksum.
        val checksum = MessageDigest.getInstance("SHA-256").digest((checksumKey + info).toByteArray())
            .joinToString("") { "%02x".format(it) }
        // The amount is sent as a Double, so 150000 becomes 150000.0.
        return Order(checksum = checksum, orderInfo = info, cashAmount = order.amount.toDouble())
    }
}

/** The shop's checkout screen. */
class MerchantActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate, which builds the window from it; AppCompat
        // needs an AppCompat-based theme there.
        setTheme(R.style.WellarenPaymentSDKTheme)
        super.onCreate(savedInstanceState)
    }
}

/** Prints what the SDK hands back, and keeps it for whoever runs the example. */
class PrintingListener : OnWellarenPaymentCompleteListener {
    /**
     * Results are kept in the order the SDK calls the listener.
     */
    val results = mutableListOf<Pair<Int, ResponseObject?>>()

    override fun onPaymentComplete(groupType: Int, responseObject: ResponseObject?) {
        println("merchant listener: groupType=$groupType response=$responseObject")
        results.add(groupType to responseObject)
    }
}

object MerchantExample {
    const val CHECKSUM_KEY = "ck-standin-800001-Lk3p"

    /** Merchant id and secret key come from the application's meta-data, as WellarenSdk reads them. */
    fun initialize(application: Application) {
        // Reads the keys ExampleHost.start wrote, so the host must be started first.
        val merchant = WellarenSdk().loadMerchantFromMetaData(application)
            .converter(ShopOrderConverter(CHECKSUM_KEY))
            .build()
        WellarenPaymentSDK.initialize(application, merchant)
    }

    fun option(methods: List<PaymentMethod>, userId: String = "", authToken: String = ""): PaymentOption =
        optionBuilder(userId, authToken).withSupportedPaymentMethods(methods).build()

    /** The shop's buyer, language and theme; the caller adds the methods (and a bank, period or saved card). */
    fun optionBuilder(userId: String = "", authToken: String = "") =
        PaymentOption.newBuilder()
            .withLanguage(Language.ENGLISH)
            .withStyleResId(R.style.WellarenPaymentSDKTheme)
            .withCustomerEmail("buyer@example.com")
            .withCustomerPhone("0901 234 567")
            .withUserId(userId)
            .withAuthToken(authToken)

    fun pay(activity: AppCompatActivity, order: ShopOrder, option: PaymentOption, listener: OnWellarenPaymentCompleteListener) =
        WellarenPaymentSDK.pay(activity, order, option, listener)

    fun selectMethod(activity: AppCompatActivity, order: ShopOrder, option: PaymentOption, listener: OnWellarenPaymentCompleteListener) =
        WellarenPaymentSDK.selectMethod(activity, order, option, listener)
}
