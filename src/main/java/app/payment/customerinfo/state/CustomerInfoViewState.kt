/*
 * Holds the form's state as an immutable data class; the defaults describe an empty form with both
 * fields invalid.
 */
package app.payment.customerinfo.state

import vn.wellaren.paymentsdk.data.model.CardInfo
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.CustomerContact
import vn.wellaren.paymentsdk.data.model.TokenizationInfo

data class CustomerInfoViewState(val orderResponse: CreatePreOrderResponse? = null, val cardInfo: CardInfo? = null,
                                 val tokenizationInfo: TokenizationInfo? = null, val phone: String = "",
                                 val isPhoneValid: Boolean = false, val email: String = "",
                                 val isEmailValid: Boolean = false) {

    /**
     * Built once per instance on first read and not part of equals; each copy gets its own,
     * matching that copy's email and phone.
     */
    val customerContact: CustomerContact by lazy {
        CustomerContact.Builder().email(email).phone(phone).build()
    }

    companion object {

        /**
         * The store's initial state, shared as one instance; reduction never alters it, only
         * copies it.
         */
        val DEFAULT = CustomerInfoViewState()
    }
}
