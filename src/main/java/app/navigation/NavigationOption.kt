/*
 * Defines the payloads that move between screens of the payment flow, one subclass per kind of
 * navigation, each with a hand-written Parcel format. Every writeToParcel has a matching Creator
 * whose createFromParcel must read the fields in exactly the order they were written. Order and
 * PaymentMethod go through writeParcelable and readParcelable, which also record the class.
 * CreatePreOrderResponse and the other nested models are instead written inline with their own
 * writeToParcel and read back through their CREATOR. Optional values use either an int presence
 * flag or a reader that accepts null.
 */
package app.navigation

import android.os.Parcel
import android.os.Parcelable
import vn.wellaren.model.Order
import vn.wellaren.paymentsdk.data.model.CardInfo
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentToken
import vn.wellaren.paymentsdk.data.model.TokenizationInfo

/**
 * Each subclass supplies its own describeContents, writeToParcel and a static CREATOR; the sealed
 * base adds no fields to the parcel.
 */
sealed class NavigationOption : Parcelable {
    /**
     * order and method are required, while response may be null and is guarded by a presence flag.
     */
    data class BankOption(
        val order: Order,
        val method: PaymentMethod,
        val response: CreatePreOrderResponse?,
    ) : NavigationOption() {
        class OrderPaymentCreator : Parcelable.Creator<BankOption> {
            /**
             * Reads order, then method, then the flag; a flag of 0 gives a null response, and any
             * other value reads the response inline. For example, the bytes written for a null
             * response yield BankOption(order, method, null).
             */
            override fun createFromParcel(parcel: Parcel): BankOption? {
                return BankOption(
                    parcel.readParcelable(BankOption::class.java.classLoader)!!,
                    parcel.readParcelable(BankOption::class.java.classLoader)!!,
                    response = parcel.readInt().takeIf { it != 0 }?.let {
                        // Reached only when the flag was non-zero, so this read consumes exactly
                        // the bytes that writeToParcel wrote after the 1.
                        CreatePreOrderResponse.CREATOR.createFromParcel(
                            parcel
                        )
                    }
                )
            }

            /**
             * Returns a typed array of the requested size with every slot null, as the platform
             * expects from newArray.
             */
            override fun newArray(size: Int): Array<BankOption?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR =
                OrderPaymentCreator()
        }

        /**
         * 0 flags no special contents such as file descriptors in this parcel.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes in the order createFromParcel reads: order, method, presence flag, then the
         * optional response.
         */
        override fun writeToParcel(parcel: Parcel, p1: Int) {
            parcel.writeParcelable(order, p1)
            parcel.writeParcelable(method, p1)
            // presence flag for the optional response
            if (response == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                response.writeToParcel(parcel, 0)
            }
        }
    }

    /**
     * Four nested models are written inline one after another, and method is written last with
     * class information.
     */
    data class TokenCustomerInfoCommand(
        val paymentToken: PaymentToken,
        val response: CreatePreOrderResponse,
        val cardInfo: CardInfo,
        val tokenizationInfo: TokenizationInfo,
        val method: PaymentMethod,
    ) : NavigationOption(), Parcelable {
        class TokenPaymentCreator : Parcelable.Creator<TokenCustomerInfoCommand> {
            /**
             * The four CREATOR reads must stay in the same order as the four writeToParcel calls
             * below, or each model would parse another model's bytes.
             */
            override fun createFromParcel(parcel: Parcel): TokenCustomerInfoCommand? {
                return TokenCustomerInfoCommand(
                    PaymentToken.CREATOR.createFromParcel(parcel),
                    CreatePreOrderResponse.CREATOR.createFromParcel(parcel),
                    CardInfo.CREATOR.createFromParcel(parcel),
                    TokenizationInfo.CREATOR.createFromParcel(parcel),
                    parcel.readParcelable(TokenCustomerInfoCommand::class.java.classLoader)!!
                )
            }

            override fun newArray(size: Int): Array<TokenCustomerInfoCommand?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR =
                TokenPaymentCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The inline writes pass 0 as flags, while method receives the caller's flags.
         */
        override fun writeToParcel(parcel: Parcel, p1: Int) {
            paymentToken.writeToParcel(parcel, 0)
            response.writeToParcel(parcel, 0)
            cardInfo.writeToParcel(parcel, 0)
            tokenizationInfo.writeToParcel(parcel, 0)
            parcel.writeParcelable(method, p1)
        }
    }

    /**
     * Shares its parcel layout with MethodChoice and MethodPayment: method with class information,
     * then the response inline.
     */
    data class MethodSelection(
        val method: PaymentMethod,
        val response: CreatePreOrderResponse,
    ) : NavigationOption(), Parcelable {
        class MethodSelectionCreator : Parcelable.Creator<MethodSelection> {
            override fun createFromParcel(parcel: Parcel): MethodSelection? {
                // A missing method fails here with a NullPointerException from the !! operator.
                return MethodSelection(
                    parcel.readParcelable(MethodSelection::class.java.classLoader)!!,
                    CreatePreOrderResponse.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<MethodSelection?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR =
                MethodSelectionCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Must mirror createFromParcel above: method first, then the response.
         */
        override fun writeToParcel(parcel: Parcel, p1: Int) {
            parcel.writeParcelable(method, p1)
            response.writeToParcel(parcel, 0)
        }

    }

    /**
     * Its fields and byte layout match MethodSelection; this reader uses requireNotNull, so a null
     * method fails with IllegalArgumentException instead.
     */
    data class MethodChoice(
        val method: PaymentMethod,
        val response: CreatePreOrderResponse,
    ) : NavigationOption(), Parcelable {

        /**
         * Writes method with the caller's flags, then the response inline, in the order
         * MethodChoiceCreator reads them.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(method, flags)
            response.writeToParcel(parcel, 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        class MethodChoiceCreator : Parcelable.Creator<MethodChoice> {
            override fun createFromParcel(parcel: Parcel): MethodChoice? {
                return MethodChoice(
                    requireNotNull(parcel.readParcelable(MethodChoice::class.java.classLoader)),
                    requireNotNull(CreatePreOrderResponse.CREATOR.createFromParcel(parcel))
                )
            }

            override fun newArray(size: Int): Array<MethodChoice?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR =
                MethodChoiceCreator()
        }
    }

    /**
     * Both fields have defaults, so OrderMethods() carries a null order and no methods;
     * writeParcelable records a null order as a null marker that readParcelable turns back into
     * null.
     */
    data class OrderMethods(
        val order: Order? = null,
        val methods: List<PaymentMethod> = emptyList()
    ) : NavigationOption(), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(order, flags)
            // The count prefix is the only way the reader knows how many methods follow.
            parcel.writeInt(methods.size)
            methods.forEach {
                parcel.writeParcelable(it, flags)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        class PaymentMethodListCreator : Parcelable.Creator<OrderMethods> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): OrderMethods? {
                return OrderMethods(
                    parcel.readParcelable(OrderMethods::class.java.classLoader),
                    (1..parcel.readInt()).map {
                        parcel.readParcelable<PaymentMethod>(OrderMethods::class.java.classLoader)
                    } as List<PaymentMethod>
                )
            }

            override fun newArray(size: Int): Array<OrderMethods?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR =
                PaymentMethodListCreator()
        }
    }

    /**
     * paymentUrl defaults to empty and is written after the response, so it is always present in
     * the parcel.
     */
    data class PaymentCommand(
        val method: PaymentMethod,
        val response: CreatePreOrderResponse,
        val paymentUrl: String = "",
    ) : NavigationOption(), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(method, flags)
            response.writeToParcel(parcel, 0)
            parcel.writeString(paymentUrl)
        }

        override fun describeContents(): Int {
            return 0
        }

        class PaymentUrlCreator : Parcelable.Creator<PaymentCommand> {
            override fun createFromParcel(parcel: Parcel): PaymentCommand? {
                // Reads method, response and URL in write order; requireNotNull on the URL throws
                // IllegalArgumentException if a null string was written.
                return PaymentCommand(
                    requireNotNull(parcel.readParcelable(PaymentCommand::class.java.classLoader)),
                    requireNotNull(CreatePreOrderResponse.CREATOR.createFromParcel(parcel)),
                    requireNotNull(parcel.readString())
                )
            }

            override fun newArray(size: Int): Array<PaymentCommand?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR =
                PaymentUrlCreator()
        }
    }

    /**
     * Carries only a deep link string; readString()!! throws a NullPointerException if a null
     * string was written.
     */
    data class ExternalUrlCommand(val deepLink: String) : NavigationOption(), Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(deepLink)
        }

        override fun describeContents(): Int {
            return 0
        }

        class DeepLinkCreator : Parcelable.Creator<ExternalUrlCommand> {
            override fun createFromParcel(parcel: Parcel): ExternalUrlCommand? {
                return ExternalUrlCommand(
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<ExternalUrlCommand?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR =
                DeepLinkCreator()
        }
    }

    /**
     * The two strings come first in the parcel, then the inline response, then paymentMethod with
     * class information.
     */
    data class DeepLinkPayment(
        val deepLink: String,
        val appCode: String,
        val response: CreatePreOrderResponse,
        val paymentMethod: PaymentMethod,
    ) : NavigationOption(), Parcelable {
        class DeepLinkPaymentCreator : Parcelable.Creator<DeepLinkPayment> {
            override fun createFromParcel(parcel: Parcel): DeepLinkPayment? {
                // Follows writeToParcel below field by field: deepLink, appCode, response,
                // paymentMethod.
                return DeepLinkPayment(
                    requireNotNull(parcel.readString()),
                    requireNotNull(parcel.readString()),
                    requireNotNull(CreatePreOrderResponse.CREATOR.createFromParcel(parcel)),
                    requireNotNull(parcel.readParcelable(DeepLinkPayment::class.java.classLoader)),
                )
            }

            override fun newArray(size: Int): Array<DeepLinkPayment?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR =
                DeepLinkPaymentCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(deepLink)
            parcel.writeString(appCode)
            response.writeToParcel(parcel, 0)
            parcel.writeParcelable(paymentMethod, flags)
        }
    }

    /**
     * Same layout as MethodSelection; the separate type lets receivers branch on the kind of
     * navigation.
     */
    data class MethodPayment(
        val method: PaymentMethod,
        val response: CreatePreOrderResponse,
    ) : NavigationOption(), Parcelable {
        class MethodPaymentCreator : Parcelable.Creator<MethodPayment> {
            override fun createFromParcel(parcel: Parcel): MethodPayment? {
                // Method first with class information, then the response inline; the reader fails
                // with a NullPointerException if method is null.
                return MethodPayment(
                    parcel.readParcelable(MethodPayment::class.java.classLoader)!!,
                    CreatePreOrderResponse.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<MethodPayment?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR =
                MethodPaymentCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, p1: Int) {
            parcel.writeParcelable(method, p1)
            response.writeToParcel(parcel, 0)
        }

    }

    /**
     * The parcel holds only the inline bytes of the response, with no header of its own.
     */
    data class PreOrderResponse(val response: CreatePreOrderResponse) : NavigationOption(),
        Parcelable {
        class PreOrderResponseCreator : Parcelable.Creator<PreOrderResponse> {
            override fun createFromParcel(parcel: Parcel): PreOrderResponse? {
                return PreOrderResponse(
                    CreatePreOrderResponse.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<PreOrderResponse?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR =
                PreOrderResponseCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * p1 is not passed on; the response is always written with flags 0.
         */
        override fun writeToParcel(parcel: Parcel, p1: Int) {
            response.writeToParcel(parcel, 0)
        }
    }
}
