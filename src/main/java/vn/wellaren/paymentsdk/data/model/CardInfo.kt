/*
 * Models a payment card both for JSON transfer through Gson's field annotations and for passing
 * between Android components as a Parcelable. The nested Builder is the path that produces a
 * CardInfo from raw input: its setters each return a fresh Builder, and build() encrypts the card
 * number and CVV through the SDK core's encryption service. build() also derives a masked number
 * and a six-character prefix from the plaintext number. Parceling writes all fifteen properties in
 * declaration order, and the Parcel constructor must read them back in that same order.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import vn.wellaren.core.service.EncryptionService
import vn.wellaren.paymentsdk.WellarenPaymentSDK

data class CardInfo(
    @Expose
    @SerializedName("AuthMethod")
    val authMethod: String = "",

    @Expose
    @SerializedName("BankCode")
    val bankCode: String = "",

    @Expose
    @SerializedName("CardHolderName")
    val cardHolderName: String = "",

    @Expose
    @SerializedName("CardNumber")
    val cardNumber: String = "",

    @Expose
    @SerializedName("CardType")
    val cardType: Int = Int.MIN_VALUE,

    @Expose
    @SerializedName("Cvv")
    val cvv: String = "",

    @Expose
    @SerializedName("ExpirationDate")
    val expirationDate: String = "",

    @Expose
    @SerializedName("IssuanceDate")
    val issuanceDate: String = "",

    @Expose
    @SerializedName("IsSaveCard")
    val requireSaveCard: Boolean = false,

    @Expose
    @SerializedName("CardCode")
    val cardCode: String = "",

    @Expose
    @SerializedName("BankID")
    val bankId: Long = 0L,

    @Expose
    @SerializedName("OnUsBankCode")
    val onUsBankCode: String? = "",

    val period: Int = 0,
    val maskedCardNumber: String = "",      // masked card number
    val cardPrefix: String = "",            // first 6 digits of the card number
) : Parcelable {

    /**
     * Fields are read back in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt() != 0,
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    /**
     * The write order here is the contract for the Parcel constructor: inserting, removing or
     * reordering a field here without mirroring it there shifts every later read onto the wrong
     * type or value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(authMethod)
        parcel.writeString(bankCode)
        parcel.writeString(cardHolderName)
        parcel.writeString(cardNumber)
        parcel.writeInt(cardType)
        parcel.writeString(cvv)
        parcel.writeString(expirationDate)
        parcel.writeString(issuanceDate)
        // Boolean is stored as an Int, 1 for true and 0 for false; the reader treats any nonzero
        // Int as true.
        parcel.writeInt(if (requireSaveCard) 1 else 0)
        parcel.writeString(cardCode)
        parcel.writeLong(bankId)
        // onUsBankCode is the only nullable property, so a null written here reads back as null.
        // The other strings are non-null and are read back through the ?: "" fallback.
        parcel.writeString(onUsBankCode)
        parcel.writeInt(period)
        parcel.writeString(maskedCardNumber)
        parcel.writeString(cardPrefix)
    }

    /**
     * No file descriptors are written into the Parcel, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Android's Parcelable lookup requires a static field
     * of exactly that name.
     */
    companion object CREATOR : Parcelable.Creator<CardInfo> {
        override fun createFromParcel(parcel: Parcel): CardInfo {
            return CardInfo(parcel)
        }

        /**
         * The array starts filled with nulls, which the Parcelable framework then fills element by
         * element.
         */
        override fun newArray(size: Int): Array<CardInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Immutable builder whose setters each return a new Builder carrying every other property
     * unchanged, so a chain like Builder().cardNumber(n).cvv(c).build() works but discarding a
     * setter's return value loses that change. onUsBankCode, maskedCardNumber and cardPrefix have
     * no setter: build() derives the last two and leaves onUsBankCode at its default.
     */
    data class Builder(
        private val authMethod: String = "",
        private val bankCode: String = "",
        private val cardHolderName: String = "",
        private val cardNumber: String = "",
        private val cardType: Int = Int.MIN_VALUE,
        private val cvv: String = "",
        private val expirationDate: String = "",
        private val issuanceDate: String = "",
        private val requireSaveCard: Boolean = false,
        private val cardCode: String = "",
        private val bankId: Long = 0L,
        private val period: Int = 0,
    ) {

        /**
         * The encryption service is fetched lazily from the SDK core component, so
         * WellarenPaymentSDK.getCoreComponent() is first read when build() runs, not when a Builder is
         * created. Each new Builder returned by a setter resolves it again on its own build().
         */
        private val encryptionService: EncryptionService by lazy { WellarenPaymentSDK.getCoreComponent().encryptionService }

        /**
         * This setter and each one below copies all twelve properties explicitly. A property added
         * to the Builder must be passed in every setter, or that setter will silently reset it to
         * its default.
         */
        fun authMethod(authMethod: String) = Builder(
            authMethod = authMethod,
            bankCode = bankCode,
            cardHolderName = cardHolderName,
            cardNumber = cardNumber,
            cardType = cardType,
            cvv = cvv,
            expirationDate = expirationDate,
            issuanceDate = issuanceDate,
            requireSaveCard = requireSaveCard,
            cardCode = cardCode,
            bankId = bankId,
            period = period,
        )

        fun bankCode(bankCode: String) = Builder(
            authMethod = authMethod,
            bankCode = bankCode,
            cardHolderName = cardHolderName,
            cardNumber = cardNumber,
            cardType = cardType,
            cvv = cvv,
            expirationDate = expirationDate,
            issuanceDate = issuanceDate,
            requireSaveCard = requireSaveCard,
            cardCode = cardCode,
            bankId = bankId,
            period = period,
        )

        /**
         * bankId is a Long, so it goes through Parcel.writeLong rather than writeInt.
         */
        fun bankId(bankId: Long) = Builder(
            authMethod = authMethod,
            bankCode = bankCode,
            cardHolderName = cardHolderName,
            cardNumber = cardNumber,
            cardType = cardType,
            cvv = cvv,
            expirationDate = expirationDate,
            issuanceDate = issuanceDate,
            requireSaveCard = requireSaveCard,
            cardCode = cardCode,
            bankId = bankId,
            period = period
        )

        fun cardCode(cardCode: String) = Builder(
            authMethod = authMethod,
            bankCode = bankCode,
            cardHolderName = cardHolderName,
            cardNumber = cardNumber,
            cardType = cardType,
            cvv = cvv,
            expirationDate = expirationDate,
            issuanceDate = issuanceDate,
            requireSaveCard = requireSaveCard,
            cardCode = cardCode,
            bankId = bankId,
            period = period,
        )

        fun cardHolderName(cardHolderName: String) = Builder(
            authMethod = authMethod,
            bankCode = bankCode,
            cardHolderName = cardHolderName,
            cardNumber = cardNumber,
            cardType = cardType,
            cvv = cvv,
            expirationDate = expirationDate,
            issuanceDate = issuanceDate,
            requireSaveCard = requireSaveCard,
            cardCode = cardCode,
            bankId = bankId,
            period = period
        )

        fun cardNumber(cardNumber: String) = Builder(
            authMethod = authMethod,
            bankCode = bankCode,
            cardHolderName = cardHolderName,
            cardNumber = cardNumber,
            cardType = cardType,
            cvv = cvv,
            expirationDate = expirationDate,
            issuanceDate = issuanceDate,
            requireSaveCard = requireSaveCard,
            cardCode = cardCode,
            bankId = bankId,
            period = period
        )

        /**
         * cardType defaults to Int.MIN_VALUE rather than 0 when this setter is never called.
         */
        fun cardType(cardType: Int) = Builder(
            authMethod = authMethod,
            bankCode = bankCode,
            cardHolderName = cardHolderName,
            cardNumber = cardNumber,
            cardType = cardType,
            cvv = cvv,
            expirationDate = expirationDate,
            issuanceDate = issuanceDate,
            requireSaveCard = requireSaveCard,
            cardCode = cardCode,
            bankId = bankId,
            period = period
        )

        fun cvv(cvv: String) = Builder(
            authMethod = authMethod,
            bankCode = bankCode,
            cardHolderName = cardHolderName,
            cardNumber = cardNumber,
            cardType = cardType,
            cvv = cvv,
            expirationDate = expirationDate,
            issuanceDate = issuanceDate,
            requireSaveCard = requireSaveCard,
            cardCode = cardCode,
            bankId = bankId,
            period = period
        )

        fun expirationDate(expirationDate: String) = Builder(
            authMethod = authMethod,
            bankCode = bankCode,
            cardHolderName = cardHolderName,
            cardNumber = cardNumber,
            cardType = cardType,
            cvv = cvv,
            expirationDate = expirationDate,
            issuanceDate = issuanceDate,
            requireSaveCard = requireSaveCard,
            cardCode = cardCode,
            bankId = bankId,
            period = period
        )

        fun issuanceDate(issuanceDate: String) = Builder(
            authMethod = authMethod,
            bankCode = bankCode,
            cardHolderName = cardHolderName,
            cardNumber = cardNumber,
            cardType = cardType,
            cvv = cvv,
            expirationDate = expirationDate,
            issuanceDate = issuanceDate,
            requireSaveCard = requireSaveCard,
            cardCode = cardCode,
            bankId = bankId,
            period = period
        )

        fun period(period: Int) = Builder(
            authMethod = authMethod,
            bankCode = bankCode,
            cardHolderName = cardHolderName,
            cardNumber = cardNumber,
            cardType = cardType,
            cvv = cvv,
            expirationDate = expirationDate,
            issuanceDate = issuanceDate,
            requireSaveCard = requireSaveCard,
            cardCode = cardCode,
            bankId = bankId,
            period = period
        )

        fun requireSaveCard(requireSaveCard: Boolean) = Builder(
            authMethod = authMethod,
            bankCode = bankCode,
            cardHolderName = cardHolderName,
            cardNumber = cardNumber,
            cardType = cardType,
            cvv = cvv,
            expirationDate = expirationDate,
            issuanceDate = issuanceDate,
            requireSaveCard = requireSaveCard,
            cardCode = cardCode,
            bankId = bankId,
            period = period
        )

        /**
         * Building reads the core component through the lazy encryptionService, so
         * WellarenPaymentSDK must be able to supply its core component before build() is called.
         */
        fun build(): CardInfo {
            // The card number is always passed to encrypt, even when it is empty.
            val encryptedCardNumber = encryptionService.encrypt(cardNumber)
            // An empty CVV skips encryption and stays empty, so the built CardInfo reports ""
            // rather than whatever encrypt would return for empty input.
            val encryptedCvv = if (cvv.isNotEmpty()) encryptionService.encrypt(cvv) else ""
            // Masking works on the plaintext number, since cardNumber here is still the
            // unencrypted Builder value.
            var maskedCardNumber = cardNumber
            // Numbers shorter than 10 characters, including empty ones, are kept unmasked as
            // entered. For example, "1234567890123456" becomes "123456******3456", and a
            // 10-character "1234567890" becomes "123456******7890". The fixed six asterisks make
            // the result 16 characters long whatever the input length.
            if (!TextUtils.isEmpty(maskedCardNumber) && maskedCardNumber.length >= 10) {
                maskedCardNumber = "${maskedCardNumber.substring(0, 6)}******${
                    maskedCardNumber.substring(
                        maskedCardNumber.length - 4
                    )
                }"
            }
            // The prefix also comes from the plaintext number. An input shorter than 6 characters
            // is kept whole, so "12345" gives "12345" and "1234567890" gives "123456".
            var cardPrefix = cardNumber
            if (!TextUtils.isEmpty(cardPrefix) && cardPrefix.length >= 6) {
                cardPrefix = cardPrefix.substring(0, 6)
            }
            // Only cardNumber and cvv are swapped for their encrypted forms; every other Builder
            // value passes through unchanged, and onUsBankCode takes the constructor default.
            return CardInfo(
                authMethod = authMethod,
                bankCode = bankCode,
                cardHolderName = cardHolderName,
                cardNumber = encryptedCardNumber,
                cardType = cardType,
                cvv = encryptedCvv,
                expirationDate = expirationDate,
                issuanceDate = issuanceDate,
                requireSaveCard = requireSaveCard,
                cardCode = cardCode,
                bankId = bankId,
                period = period,
                maskedCardNumber = maskedCardNumber,
                cardPrefix = cardPrefix
            )
        }
    }
}
