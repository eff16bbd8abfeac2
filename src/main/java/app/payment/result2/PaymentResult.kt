/*
 * Models the outcomes of a payment as Parcelable values, so they can be passed between Android
 * components in a Bundle or Intent. PreOrderInfo holds a pre-order response, a payment method and
 * three optional amounts. The four PaymentExtra subclasses share one identical set of fields and
 * differ only by their class. Each class writes its fields to a Parcel in a fixed order, and its
 * CREATOR reads them back in that same order, so the writer and the reader must always be changed
 * together. A nullable field is written after an int flag: 1 means a value follows, and 0 means
 * the value is absent.
 */
package app.payment.result2

import android.os.Parcel
import android.os.Parcelable
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.GetOrderInfoResponse
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.ResponseObject

/**
 * Because the class is sealed, a when over a PaymentResult can be exhaustive across PreOrderInfo
 * and the four PaymentExtra subclasses. Declaring Parcelable here lets a caller pass any subclass
 * where a PaymentResult is expected.
 */
sealed class PaymentResult : Parcelable {

    /**
     * Unlike the PaymentExtra subclasses, all three amounts here are nullable, so each one costs a
     * flag int in the parcel plus a double only when present.
     */
    class PreOrderInfo(
        val preOrderResponse: CreatePreOrderResponse,
        val method: PaymentMethod,
        val paidAmount: Double?,
        val orderAmount: Double?,
        val originalAmount: Double?
    ) : PaymentResult() {
        /**
         * Returning 0 declares that the flattened form carries no file descriptors.
         */
        override fun describeContents(): Int = 0

        /**
         * The parcel layout is: the preOrderResponse body, the method with a class-name header,
         * then three flag-and-double groups. For example, paidAmount null, orderAmount 50000.0 and
         * originalAmount null are written as 0, 1, 50000.0, 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The response writes itself with no class-name header, so the reader must call
            // CreatePreOrderResponse.CREATOR directly instead of readParcelable.
            preOrderResponse.writeToParcel(parcel, 0)
            // writeParcelable records the concrete class name, so readParcelable can rebuild the
            // method through a class loader.
            parcel.writeParcelable(method, flags)
            // The flag lets the reader tell null apart from every double value, including 0.0.
            paidAmount?.let {
                parcel.writeInt(1)
                parcel.writeDouble(it)
            } ?: parcel.writeInt(0)
            orderAmount?.let {
                parcel.writeInt(1)
                parcel.writeDouble(it)
            } ?: parcel.writeInt(0)
            originalAmount?.let {
                parcel.writeInt(1)
                parcel.writeDouble(it)
            } ?: parcel.writeInt(0)
        }

        /**
         * Two values are equal only when both are PreOrderInfo and all five fields match.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PreOrderInfo) return false

            if (preOrderResponse != other.preOrderResponse) return false
            if (method != other.method) return false
            // The cast to Any? makes Kotlin call Double.equals instead of the IEEE comparison.
            // With Double.equals, NaN equals NaN and 0.0 differs from -0.0, which agrees with
            // Double.hashCode.
            if (paidAmount as Any? != other.paidAmount as Any?) return false
            if (orderAmount as Any? != other.orderAmount as Any?) return false
            if (originalAmount as Any? != other.originalAmount as Any?) return false

            return true
        }

        /**
         * The fields are combined with the usual multiply-by-31 scheme, and a null amount
         * contributes 0. Fields that equals treats as matching therefore give the same hash.
         */
        override fun hashCode(): Int {
            var result = preOrderResponse.hashCode()
            result = 31 * result + method.hashCode()
            result = 31 * result + (paidAmount?.hashCode() ?: 0)
            result = 31 * result + (orderAmount?.hashCode() ?: 0)
            result = 31 * result + (originalAmount?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "QRPay(preOrderResponse=$preOrderResponse, " +
                    "method=$method, paidAmount=$paidAmount, " +
                    "orderAmount=$orderAmount, originalAmount=$originalAmount)"
        }

        /**
         * Naming the companion CREATOR produces the static CREATOR field that the Android
         * Parcelable machinery looks up.
         */
        companion object CREATOR : Parcelable.Creator<PreOrderInfo> {
            /**
             * Kotlin evaluates the arguments left to right, so the reads follow the write order.
             * readParcelable uses PreOrderInfo's class loader to resolve the method's recorded
             * class name, and the !! throws if a null was read.
             */
            override fun createFromParcel(parcel: Parcel) = PreOrderInfo(
                CreatePreOrderResponse.CREATOR.createFromParcel(parcel),
                parcel.readParcelable(PreOrderInfo::class.java.classLoader)!!,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null
            )

            /**
             * This fills a typed array with nulls so the framework can populate it.
             */
            override fun newArray(size: Int): Array<PreOrderInfo?> = arrayOfNulls(size)
        }
    }


    /**
     * Every subclass carries exactly these six fields and serializes them in the same order. Only
     * the runtime class tells Insufficient, SuccessInsufficient, SuccessExtra and Extra apart.
     */
    sealed class PaymentExtra : PaymentResult() {
        abstract val groupType: Int
        /**
         * orderInfo is the only nullable field in this family, so it is the only one written with
         * a presence flag.
         */
        abstract val orderInfo: GetOrderInfoResponse?
        abstract val response: ResponseObject
        /**
         * Unlike PreOrderInfo, the original amount is non-null here and is written as a bare
         * double with no flag.
         */
        abstract val originalAmount: Double
        abstract val preOrderResponse: CreatePreOrderResponse
        abstract val method: PaymentMethod


        /**
         * Fields are stored exactly as passed in, with no checks.
         */
        class Insufficient(
            override val groupType: Int,
            override val orderInfo: GetOrderInfoResponse?,
            override val response: ResponseObject,
            override val originalAmount: Double,
            override val preOrderResponse: CreatePreOrderResponse,
            override val method: PaymentMethod
        ) : PaymentExtra() {
            override fun describeContents(): Int = 0

            /**
             * The layout is: groupType, an orderInfo flag, the orderInfo body only when the flag
             * is 1, the response body, originalAmount, the preOrderResponse body, then the method
             * with its class name. For example, a null orderInfo writes groupType followed by 0,
             * and then goes straight to the response.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(groupType)
                orderInfo?.let {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, 0)
                } ?: parcel.writeInt(0)
                // The response has no header or flag, so the reader must call
                // ResponseObject.CREATOR at exactly this point.
                response.writeToParcel(parcel, 0)
                parcel.writeDouble(originalAmount)
                preOrderResponse.writeToParcel(parcel, 0)
                parcel.writeParcelable(method, flags)
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                // The is-check means an Insufficient never equals a SuccessInsufficient,
                // SuccessExtra or Extra with the same fields.
                if (other !is Insufficient) return false

                if (groupType != other.groupType) return false
                if (orderInfo != other.orderInfo) return false
                if (response != other.response) return false
                // Double.compareTo returns 0 for two NaNs and orders -0.0 below 0.0, which matches
                // Double.hashCode, so equal values hash alike.
                if (originalAmount.compareTo(other.originalAmount) != 0) return false
                if (preOrderResponse != other.preOrderResponse) return false
                if (method != other.method) return false

                return true
            }

            override fun hashCode(): Int {
                // The hash starts from groupType, and a null orderInfo adds 0 before the
                // multiply-by-31 step.
                var result = groupType
                result = 31 * result + (orderInfo?.hashCode() ?: 0)
                result = 31 * result + response.hashCode()
                result = 31 * result + originalAmount.hashCode()
                result = 31 * result + preOrderResponse.hashCode()
                result = 31 * result + method.hashCode()
                return result
            }

            override fun toString(): String {
                return "Insufficient(groupType=$groupType, orderInfo=$orderInfo, response=$response, " +
                        "originalAmount=$originalAmount, preOrderResponse=$preOrderResponse, method=$method)"
            }

            companion object CREATOR : Parcelable.Creator<Insufficient> {
                /**
                 * The argument order mirrors writeToParcel. The second readInt is the orderInfo
                 * flag, and only a nonzero flag makes the next bytes be read as a
                 * GetOrderInfoResponse.
                 */
                override fun createFromParcel(parcel: Parcel) = Insufficient(
                    parcel.readInt(),
                    if (parcel.readInt() != 0)
                        GetOrderInfoResponse.CREATOR.createFromParcel(parcel)
                    else null,
                    ResponseObject.CREATOR.createFromParcel(parcel),
                    parcel.readDouble(),
                    CreatePreOrderResponse.CREATOR.createFromParcel(parcel),
                    parcel.readParcelable(Insufficient::class.java.classLoader)!!
                )

                /**
                 * This fills a typed array with nulls for the framework to populate.
                 */
                override fun newArray(size: Int): Array<Insufficient?> = arrayOfNulls(size)
            }
        }

        /**
         * Same fields and layout as Insufficient, but a distinct class, so a when can branch on
         * it.
         */
        class SuccessInsufficient(
            override val groupType: Int,
            override val orderInfo: GetOrderInfoResponse?,
            override val response: ResponseObject,
            override val originalAmount: Double,
            override val preOrderResponse: CreatePreOrderResponse,
            override val method: PaymentMethod
        ) : PaymentExtra() {
            override fun describeContents(): Int = 0

            /**
             * The write order must stay identical to this class's createFromParcel below.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(groupType)
                orderInfo?.let {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, 0)
                } ?: parcel.writeInt(0)
                response.writeToParcel(parcel, 0)
                parcel.writeDouble(originalAmount)
                preOrderResponse.writeToParcel(parcel, 0)
                parcel.writeParcelable(method, flags)
            }


            /**
             * Instances of sibling classes compare unequal even when every field matches.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is SuccessInsufficient) return false

                if (groupType != other.groupType) return false
                if (orderInfo != other.orderInfo) return false
                if (response != other.response) return false
                // compareTo gives a total order on doubles, so NaN compares equal to itself and
                // equality stays consistent with hashCode.
                if (originalAmount.compareTo(other.originalAmount) != 0) return false
                if (preOrderResponse != other.preOrderResponse) return false
                if (method != other.method) return false

                return true
            }

            /**
             * The hash covers all six fields, with 0 used for a null orderInfo.
             */
            override fun hashCode(): Int {
                var result = groupType
                result = 31 * result + (orderInfo?.hashCode() ?: 0)
                result = 31 * result + response.hashCode()
                result = 31 * result + originalAmount.hashCode()
                result = 31 * result + preOrderResponse.hashCode()
                result = 31 * result + method.hashCode()
                return result
            }

            override fun toString(): String {
                return "SuccessInsufficient(groupType=$groupType, orderInfo=$orderInfo, response=$response, " +
                        "originalAmount=$originalAmount, preOrderResponse=$preOrderResponse, method=$method)"
            }


            companion object CREATOR : Parcelable.Creator<SuccessInsufficient> {
                /**
                 * Reads occur left to right in the written order. A zero flag skips the orderInfo
                 * body entirely, and the !! throws if the method read back as null.
                 */
                override fun createFromParcel(parcel: Parcel) = SuccessInsufficient(
                    parcel.readInt(),
                    if (parcel.readInt() != 0)
                        GetOrderInfoResponse.CREATOR.createFromParcel(parcel)
                    else null,
                    ResponseObject.CREATOR.createFromParcel(parcel),
                    parcel.readDouble(),
                    CreatePreOrderResponse.CREATOR.createFromParcel(parcel),
                    parcel.readParcelable(SuccessInsufficient::class.java.classLoader)!!
                )

                override fun newArray(size: Int): Array<SuccessInsufficient?> = arrayOfNulls(size)
            }
        }

        /**
         * Same six fields as its siblings, told apart from them only by class.
         */
        class SuccessExtra(
            override val groupType: Int,
            override val orderInfo: GetOrderInfoResponse?,
            override val response: ResponseObject,
            override val originalAmount: Double,
            override val preOrderResponse: CreatePreOrderResponse,
            override val method: PaymentMethod
        ) : PaymentExtra() {
            override fun describeContents(): Int = 0

            /**
             * The layout is the same as in the other PaymentExtra subclasses: groupType, orderInfo
             * flag and optional body, response, originalAmount, preOrderResponse, method.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(groupType)
                orderInfo?.let {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, 0)
                } ?: parcel.writeInt(0)
                response.writeToParcel(parcel, 0)
                parcel.writeDouble(originalAmount)
                preOrderResponse.writeToParcel(parcel, 0)
                parcel.writeParcelable(method, flags)
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is SuccessExtra) return false

                if (groupType != other.groupType) return false
                if (orderInfo != other.orderInfo) return false
                if (response != other.response) return false
                // compareTo is used rather than == so that NaN amounts still compare equal and
                // match the hash.
                if (originalAmount.compareTo(other.originalAmount) != 0) return false
                if (preOrderResponse != other.preOrderResponse) return false
                if (method != other.method) return false

                return true
            }

            override fun hashCode(): Int {
                var result = groupType
                result = 31 * result + (orderInfo?.hashCode() ?: 0)
                result = 31 * result + response.hashCode()
                result = 31 * result + originalAmount.hashCode()
                result = 31 * result + preOrderResponse.hashCode()
                result = 31 * result + method.hashCode()
                return result
            }

            override fun toString(): String {
                return "SuccessExtra(groupType=$groupType, orderInfo=$orderInfo, response=$response, " +
                        "originalAmount=$originalAmount, preOrderResponse=$preOrderResponse, method=$method)"
            }

            companion object CREATOR : Parcelable.Creator<SuccessExtra> {
                /**
                 * The reads consume the parcel in write order, and the class loader of
                 * SuccessExtra resolves the method's recorded class.
                 */
                override fun createFromParcel(parcel: Parcel) = SuccessExtra(
                    parcel.readInt(),
                    if (parcel.readInt() != 0)
                        GetOrderInfoResponse.CREATOR.createFromParcel(parcel)
                    else null,
                    ResponseObject.CREATOR.createFromParcel(parcel),
                    parcel.readDouble(),
                    CreatePreOrderResponse.CREATOR.createFromParcel(parcel),
                    parcel.readParcelable(SuccessExtra::class.java.classLoader)!!
                )

                override fun newArray(size: Int): Array<SuccessExtra?> = arrayOfNulls(size)
            }
        }

        /**
         * Last of the four variants, with the same fields, serialization, equality and hashing as
         * the others.
         */
        class Extra(
            override val groupType: Int,
            override val orderInfo: GetOrderInfoResponse?,
            override val response: ResponseObject,
            override val originalAmount: Double,
            override val preOrderResponse: CreatePreOrderResponse,
            override val method: PaymentMethod
        ) : PaymentExtra() {
            override fun describeContents(): Int = 0

            /**
             * Changing this order without changing createFromParcel below would shift every later
             * read.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(groupType)
                orderInfo?.let {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, 0)
                } ?: parcel.writeInt(0)
                response.writeToParcel(parcel, 0)
                parcel.writeDouble(originalAmount)
                preOrderResponse.writeToParcel(parcel, 0)
                parcel.writeParcelable(method, flags)
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Extra) return false

                if (groupType != other.groupType) return false
                if (orderInfo != other.orderInfo) return false
                if (response != other.response) return false
                // compareTo keeps equality consistent with Double.hashCode for NaN and signed
                // zero.
                if (originalAmount.compareTo(other.originalAmount) != 0) return false
                if (preOrderResponse != other.preOrderResponse) return false
                if (method != other.method) return false

                return true
            }

            override fun hashCode(): Int {
                var result = groupType
                result = 31 * result + (orderInfo?.hashCode() ?: 0)
                result = 31 * result + response.hashCode()
                result = 31 * result + originalAmount.hashCode()
                result = 31 * result + preOrderResponse.hashCode()
                result = 31 * result + method.hashCode()
                return result
            }

            override fun toString(): String {
                return "Extra(groupType=$groupType, orderInfo=$orderInfo, response=$response, " +
                        "originalAmount=$originalAmount, preOrderResponse=$preOrderResponse, method=$method)"
            }

            /**
             * The static CREATOR lets the framework rebuild an Extra from a parcel written by
             * writeToParcel.
             */
            companion object CREATOR : Parcelable.Creator<Extra> {
                /**
                 * The reads mirror the write order exactly. The flag read second decides whether
                 * an orderInfo body is present before the response is read.
                 */
                override fun createFromParcel(parcel: Parcel) = Extra(
                    parcel.readInt(),
                    if (parcel.readInt() != 0)
                        GetOrderInfoResponse.CREATOR.createFromParcel(parcel)
                    else null,
                    ResponseObject.CREATOR.createFromParcel(parcel),
                    parcel.readDouble(),
                    CreatePreOrderResponse.CREATOR.createFromParcel(parcel),
                    parcel.readParcelable(Extra::class.java.classLoader)!!
                )

                override fun newArray(size: Int): Array<Extra?> = arrayOfNulls(size)
            }
        }
    }
}
