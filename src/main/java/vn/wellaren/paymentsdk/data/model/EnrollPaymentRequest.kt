/*
 * Gathers the card, contact, fee and order data, plus optional tokenization, authentication,
 * processing and installment sections, into one Gson-serialized enrollment request. Callers build
 * it through the companion create method, which passes each argument by name to the constructor.
 * The inherited BasePaymentRequest fields come along as well. The optional sections default to
 * null, and under Gson's default settings null fields are left out of the JSON.
 */
package vn.wellaren.paymentsdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EnrollPaymentRequest(
    @Expose @SerializedName("CardInfo") val cardInfo: CardInfo,
    @Expose @SerializedName("CustomerContact") val customerContact: CustomerContact,
    @Expose @SerializedName("FeeInfo") val feeInfo: FeeInfo,
    @Expose @SerializedName("OrderInfo") val orderResponse: CreatePreOrderResponse,
    @Expose @SerializedName("PaymentMethod") val paymentMethod: Int,
    @Expose @SerializedName("TransactionType") val transactionType: SDKTransactionType = SDKTransactionType.UNKNOWN,
    @Expose @SerializedName("TokenizationInfo") val tokenInfo: TokenizationInfo? = null,
    @Expose @SerializedName("AuthenticationInfo") val authentication: AuthenticationInfo? = null,
    @Expose @SerializedName("ProcessingInfo") val processingInfo: ProcessingInfo? = null,
    @Expose @SerializedName("InstallmentInfo") val installmentInfo: InstallmentInfo? = null
) : BasePaymentRequest() {

    companion object {
        /**
         * The parameter order here differs from the constructor's. Callers passing arguments by
         * position must follow create's order, and the named arguments in the body keep each value
         * in its right field.
         */
        fun create(
            orderResponse: CreatePreOrderResponse,
            paymentMethod: Int,
            feeInfo: FeeInfo,
            cardInfo: CardInfo,
            customerContact: CustomerContact,
            tokenInfo: TokenizationInfo? = null,
            transactionType: SDKTransactionType,
            authentication: AuthenticationInfo? = null,
            processingInfo: ProcessingInfo? = null,
            installmentInfo: InstallmentInfo? = null
        ): EnrollPaymentRequest {
            return EnrollPaymentRequest(
                cardInfo = cardInfo,
                customerContact = customerContact,
                feeInfo = feeInfo,
                orderResponse = orderResponse,
                paymentMethod = paymentMethod,
                transactionType = transactionType,
                tokenInfo = tokenInfo,
                authentication = authentication,
                processingInfo = processingInfo,
                installmentInfo = installmentInfo
            )
        }
    }
}
