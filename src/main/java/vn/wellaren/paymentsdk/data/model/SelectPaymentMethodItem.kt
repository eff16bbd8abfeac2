/*
 * Represents one entry of a payment method list: a token, an app, a bank, or the Empty
 * placeholder.
 */
package vn.wellaren.paymentsdk.data.model

sealed class SelectPaymentMethodItem{
    class ItemToken(val token: PaymentToken): SelectPaymentMethodItem()
    class ItemApp(val app: SupportedApp): SelectPaymentMethodItem()
    class ItemBank(val bank: Bank): SelectPaymentMethodItem()
    object Empty: SelectPaymentMethodItem()
}
