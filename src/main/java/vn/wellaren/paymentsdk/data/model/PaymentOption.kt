/*
 * Holds the settings for one payment session as a serializable object that is created through an
 * immutable builder. Each with-call returns a changed copy of the builder, so calls must be
 * chained or their results reassigned. build() then passes the builder to the PaymentOption
 * constructor, which copies every value it keeps.
 */
package vn.wellaren.paymentsdk.data.model

import app.transfer.di.toRawFormatPhoneNumber
import java.io.Serializable
import vn.wellaren.model.Language

class PaymentOption(builder: PaymentOptionBuilder) : Serializable {

    val language = builder.language
    val styleResId = builder.styleResId
    val customerEmail = builder.customerEmail
    val customerPhone = builder.customerPhone
    val userId = builder.userId
    val authToken = builder.authToken
    val bankCode = builder.bankCode
    val itemCode = builder.itemCode
    val period = builder.period
    val shopId = builder.shopId
    val paymentMethods = builder.paymentMethods
    /**
     * This is the only property that can be reassigned after build, and service follows any such
     * change.
     */
    var transactionType = builder.transactionType
    val tokenWrapper = builder.tokenWrapper
    val appCode = builder.appCode

    /**
     * The getter runs on every access, so service is never cached apart from transactionType.
     */
    val service
        get() = transactionType.service

    /**
     * Both values must be non-empty, so with the default empty strings a builder that skips either
     * withUserId or withAuthToken gives false.
     */
    fun isAuthorized() = userId.isNotEmpty() && authToken.isNotEmpty()

    data class PaymentOptionBuilder(
        val language: Language = Language.VIETNAMESE,
        val styleResId: Int = -1,
        val customerEmail: String = "",
        val customerPhone: String = "",
        val userId: String = "",
        val authToken: String = "",
        val bankCode: String = "",
        val itemCode: String = "",
        val period: Int = 0,
        val shopId: Long = 0L,
        val tokenWrapper: TokenWrapper? = null,
        val appCode: String = "",
        val paymentMethod: PaymentMethod = PaymentMethod.Unknown(),
        val paymentMethods: List<PaymentMethod> = mutableListOf(),
        val transactionType: SDKTransactionType = SDKTransactionType.ECOMMERCE
    ) {
        // copy() leaves the receiver unchanged, so calling a with-method without using its result
        // has no effect.
        fun withLanguage(language: Language) = copy(language = language)
        fun withStyleResId(styleResId: Int) = copy(styleResId = styleResId)
        fun withCustomerEmail(customerEmail: String) = copy(customerEmail = customerEmail)
        // The phone is stored in raw form (spaces removed), so customerPhone never keeps
        // the formatting the caller passed in.
        fun withCustomerPhone(customerPhone: String) =
            copy(customerPhone = customerPhone.toRawFormatPhoneNumber())

        fun withUserId(userId: String) = copy(userId = userId)
        fun withAuthToken(authToken: String) = copy(authToken = authToken)
        fun withBankCode(bankCode: String) = copy(bankCode = bankCode)
        fun withItemCode(itemCode: String) = copy(itemCode = itemCode)
        fun withPeriod(period: Int) = copy(period = period)
        fun withShopId(shopId: Long) = copy(shopId = shopId)
        fun withPaymentToken(tokenWrapper: TokenWrapper?) =
            copy(tokenWrapper = tokenWrapper)

        fun withAppCode(appCode: String) = copy(appCode = appCode)
        fun withSupportedPaymentMethods(paymentMethods: List<PaymentMethod>) =
            copy(paymentMethods = paymentMethods)

        fun withSDKTransactionType(transactionType: SDKTransactionType) =
            copy(transactionType = transactionType)

        fun build(): PaymentOption {
            // Values are read once when the option is built, so later builder copies do not change
            // an option that already exists.
            return PaymentOption(this)
        }
    }

    companion object {

        /**
         * This lets Java callers write PaymentOption.newBuilder() without going through Companion.
         */
        @JvmStatic
        fun newBuilder(): PaymentOptionBuilder {
            // Starts from the defaults: Vietnamese, styleResId -1, empty strings, zero numbers, no
            // token and ECOMMERCE.
            return PaymentOptionBuilder()
        }
    }

}
