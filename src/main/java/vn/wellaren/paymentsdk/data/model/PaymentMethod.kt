/*
 * Models each selectable payment method as a subclass of one sealed, Parcelable type. Each
 * subclass carries icon and label resource ids, a sequential type index, a single-bit value, an
 * optional SupportMethod and its own lists. The companion turns a bitmask of supported methods
 * into default instances through get and from. Callers then attach server data through the
 * abstract copy, which keeps any field passed as null. Each subclass writes itself to a Parcel
 * field by field and reads the same fields back, in the same order, in a secondary constructor, so
 * the two must change together.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import vn.wellaren.paymentsdk.R

/**
 * Sealed, so is-checks and when-expressions over the subclasses below cover a closed set. Every
 * subclass is a data class that writes its own Parcel fields by hand and supplies a matching
 * CREATOR.
 */
sealed class PaymentMethod : Parcelable {

    /**
     * Icon resource id. Most subclasses default it through getDrawable, while PayTransfer,
     * Recurring and Unknown default it to -1.
     */
    abstract val drawableResId: Int

    abstract val stylizedDrawableResId: Int

    abstract val stringResId: Int

    /**
     * Sequential index from the companion constants, used by equals, findPaymentMethod and
     * getPaymentMethodType. The value field, by contrast, is the method's bit in the support
     * bitmask.
     */
    abstract val type: Int

    abstract val value: Int

    /**
     * Defaults to true for the subclasses that declare a banks list (DomesticCard,
     * InternationalCard, Token, Installment, Recurring) and to false for the others.
     */
    abstract val hasSupportedBanks: Boolean

    /**
     * Null for every instance built by from(), until a caller attaches one through copy. While it
     * is null, getDisabledPaymentResult, isTokenSupported and isInternal all answer false.
     */
    abstract val supportMethod: SupportMethod?

    open val banks: List<Bank> = mutableListOf()

    /**
     * Falls back to false when no SupportMethod is attached, so a default instance never reports a
     * disabled payment result.
     */
    fun getDisabledPaymentResult(): Boolean {
        return supportMethod?.disabledPaymentResult ?: false
    }

    // A token method only reports the token type once it carries a payment token id.
    fun getPaymentMethodType(): Int {
        when (this) {
            is Token -> {
                // isNullOrEmpty covers a missing tokenInfo as well as a null or empty id. Only a
                // non-empty id returns TOKEN_TYPE here; otherwise control falls through to the
                // stored type below.
                if (!tokenInfo?.paymentTokenId.isNullOrEmpty()) {
                    return TOKEN_TYPE
                }
            }
            else -> {}
        }
        // Every other subclass reports its stored type unchanged, including an InternationalCard
        // whose tokenInfo is set, because only Token is checked above.
        return type
    }

    /**
     * Returns a new instance with the given banks and SupportMethod, keeping the current value of
     * whichever argument is null. Subclasses without their own banks field ignore the banks
     * argument, and Unknown returns itself.
     */
    abstract fun copy(
        banks: List<Bank>? = null,
        supportedMethod: SupportMethod? = null
    ): PaymentMethod

    /**
     * False when supportMethod is null. It is always false for AppToApp, even when its
     * SupportMethod is marked INTERNAL.
     */
    val isInternal: Boolean get() {
        val isMethodInternal =
            supportMethod?.methodType == PaymentType.INTERNAL
        return isMethodInternal && this !is AppToApp
    }

    /**
     * A missing SupportMethod counts as no token support.
     */
    fun isTokenSupported(): Boolean {
        return supportMethod?.isSupportedToken ?: false
    }

    /**
     * The rule here compares only the type index and ignores banks, SupportMethod and every list.
     */
    override fun equals(other: Any?): Boolean {
        return other is PaymentMethod && other.type == type
    }

    /**
     * Combines type and value, each multiplied by 31. For the DomesticCard defaults this gives
     * 0*31 + 2*31 = 62.
     */
    override fun hashCode(): Int {
        return type * 31 + value * 31
    }

    /**
     * Card method with a bank list. Its parcel layout is five ints, the hasSupportedBanks flag, a
     * SupportMethod presence flag with the optional SupportMethod, then the bank count followed by
     * each bank.
     */
    data class DomesticCard(
        override val drawableResId: Int = getDrawable(
            R.drawable.ic_payment_domestic_wrapped,
            R.mipmap.ic_payment_domestic
        ),
        override val stylizedDrawableResId: Int = R.drawable.ic_payment_domestic_stylized_wrapped,
        override val stringResId: Int = R.string.text_method_domestic_card,
        override val type: Int = DOMESTIC_CARD_TYPE,
        override val value: Int = DOMESTIC_CARD_VALUE,
        override val hasSupportedBanks: Boolean = true,
        override val supportMethod: SupportMethod? = null,
        override val banks: List<Bank> = mutableListOf()
    ) : PaymentMethod(), Parcelable {
        /**
         * Reads in exactly the order writeToParcel writes. A non-zero int becomes true for
         * hasSupportedBanks, and a non-zero flag means a SupportMethod follows.
         */
        constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt() != 0,
            if (source.readInt() != 0) SupportMethod.CREATOR.createFromParcel(source) else null,
            source.readInt().let { size ->
                ArrayList<Bank>(size).apply {
                    // 1..size is an empty range when size is 0, so an empty bank list reads no
                    // Bank entries and leaves the parcel position right after the count.
                    for (i in 1..size) {
                        add(Bank.CREATOR.createFromParcel(source))
                    }
                }
            }
        )

        /**
         * The named argument supportMethod exists only on the generated data-class copy, so this
         * call resolves there instead of recursing into this override.
         */
        override fun copy(banks: List<Bank>?, supportedMethod: SupportMethod?): PaymentMethod = copy(
            supportMethod = supportedMethod ?: supportMethod,
            banks = banks ?: this.banks
        )

        override fun describeContents() = 0

        /**
         * The write order is the contract read by the Parcel constructor. Inserting or reordering
         * a write without the matching read shifts every later field.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeInt(drawableResId)
                writeInt(stylizedDrawableResId)
                writeInt(stringResId)
                writeInt(type)
                writeInt(value)
                writeInt((if (hasSupportedBanks) 1 else 0))
                // A 1/0 marker precedes the nullable SupportMethod so the reader knows whether to
                // call SupportMethod.CREATOR or use null.
                if (supportMethod != null) {
                    writeInt(1)
                    supportMethod.writeToParcel(this, 0)
                } else {
                    writeInt(0)
                }
                // The count goes before the items so the reader can size its ArrayList and stop
                // after exactly that many banks.
                writeInt(banks.size)
                banks.forEach {
                    it.writeToParcel(this, 0)
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<DomesticCard> = object : Parcelable.Creator<DomesticCard> {
                override fun createFromParcel(source: Parcel): DomesticCard = DomesticCard(source)
                // Returns an array of nulls of the requested length, as Parcelable.Creator
                // requires.
                override fun newArray(size: Int): Array<DomesticCard?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Card method with the DomesticCard layout, plus an optional TokenizationInfo appended after
     * the bank list.
     */
    data class InternationalCard(
        override val drawableResId: Int = getDrawable(
            R.drawable.ic_payment_international_wrapped,
            R.mipmap.ic_payment_credit
        ),
        override val stylizedDrawableResId: Int = R.drawable.ic_payment_international_stylized_wrapped,
        override val stringResId: Int = R.string.text_method_international_card,
        override val type: Int = INTERNATIONAL_CARD_TYPE,
        override val value: Int = INTERNATIONAL_CARD_VALUE,
        override val hasSupportedBanks: Boolean = true,
        override val supportMethod: SupportMethod? = null,
        override val banks: List<Bank> = mutableListOf(),
        val tokenInfo: TokenizationInfo? = null
    ) : PaymentMethod(), Parcelable {
        /**
         * The TokenizationInfo flag and payload are read last, after the bank entries, matching
         * their position in writeToParcel.
         */
        constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt() != 0,
            if (source.readInt() != 0) SupportMethod.CREATOR.createFromParcel(source) else null,
            source.readInt().let { size ->
                ArrayList<Bank>(size).apply {
                    for (i in 1..size) {
                        add(Bank.CREATOR.createFromParcel(source))
                    }
                }
            },
            if (source.readInt() != 0) TokenizationInfo.CREATOR.createFromParcel(source) else null
        )

        /**
         * tokenInfo is carried over unchanged. Only SupportMethod and banks can be replaced
         * through this entry point.
         */
        override fun copy(banks: List<Bank>?, supportedMethod: SupportMethod?): PaymentMethod = copy(
            supportMethod = supportedMethod ?: supportMethod,
            banks = banks ?: this.banks
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeInt(drawableResId)
                writeInt(stylizedDrawableResId)
                writeInt(stringResId)
                writeInt(type)
                writeInt(value)
                writeInt((if (hasSupportedBanks) 1 else 0))
                if (supportMethod != null) {
                    writeInt(1)
                    supportMethod.writeToParcel(this, 0)
                } else {
                    writeInt(0)
                }
                writeInt(banks.size)
                banks.forEach {
                    it.writeToParcel(this, 0)
                }
                // Uses the same 1/0 presence marker as SupportMethod, and is written after all
                // bank entries.
                if (tokenInfo != null) {
                    writeInt(1)
                    tokenInfo.writeToParcel(this, 0)
                } else {
                    writeInt(0)
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<InternationalCard> = object : Parcelable.Creator<InternationalCard> {
                override fun createFromParcel(source: Parcel): InternationalCard = InternationalCard(
                    source
                )

                override fun newArray(size: Int): Array<InternationalCard?> =
                    arrayOfNulls(size)
            }
        }
    }

    /**
     * Method without a bank list. Its parcel holds only five ints, the hasSupportedBanks flag and
     * the optional SupportMethod.
     */
    data class PayAtStore(
        override val drawableResId: Int = getDrawable(
            R.drawable.ic_payment_pay_at_store_wrapped,
            R.mipmap.ic_payment_store
        ),
        override val stylizedDrawableResId: Int = R.drawable.ic_payment_pay_at_store_stylized_wrapped,
        override val stringResId: Int = R.string.text_method_pay_at_store,
        override val type: Int = PAY_AT_STORE_TYPE,
        override val value: Int = PAY_AT_STORE_VALUE,
        override val hasSupportedBanks: Boolean = false,
        override val supportMethod: SupportMethod? = null
    ) : PaymentMethod(), Parcelable {
        /**
         * Reads five ints, the boolean flag and the flagged SupportMethod, matching the three
         * kinds of write in writeToParcel.
         */
        constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt() != 0,
            if (source.readInt() != 0) SupportMethod.CREATOR.createFromParcel(source) else null
        )

        /**
         * The banks argument is dropped because this class declares no banks field, so banks stays
         * the base default empty list.
         */
        override fun copy(banks: List<Bank>?, supportedMethod: SupportMethod?): PaymentMethod = copy(
            supportMethod = supportedMethod ?: supportMethod
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeInt(drawableResId)
                writeInt(stylizedDrawableResId)
                writeInt(stringResId)
                writeInt(type)
                writeInt(value)
                writeInt((if (hasSupportedBanks) 1 else 0))
                if (supportMethod != null) {
                    writeInt(1)
                    supportMethod.writeToParcel(this, 0)
                } else {
                    writeInt(0)
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PayAtStore> = object : Parcelable.Creator<PayAtStore> {
                override fun createFromParcel(source: Parcel): PayAtStore = PayAtStore(
                    source
                )

                override fun newArray(size: Int): Array<PayAtStore?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Has the same parcel shape as PayAtStore: five ints, the hasSupportedBanks flag and the
     * optional SupportMethod, with no list.
     */
    data class EWallet(
        override val drawableResId: Int = getDrawable(
            R.drawable.ic_payment_e_wallet_wrapped,
            R.mipmap.ic_payment_wallet
        ),
        override val stylizedDrawableResId: Int = R.drawable.ic_payment_e_wallet_stylized_wrapped,
        override val stringResId: Int = R.string.text_method_ewallet,
        override val type: Int = E_WALLET_TYPE,
        override val value: Int = E_WALLET_VALUE,
        override val hasSupportedBanks: Boolean = false,
        override val supportMethod: SupportMethod? = null
    ) : PaymentMethod(), Parcelable {
        constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt() != 0,
            if (source.readInt() != 0) SupportMethod.CREATOR.createFromParcel(source) else null
        )

        /**
         * Only the SupportMethod can be replaced; a banks argument has no field to land in.
         */
        override fun copy(banks: List<Bank>?, supportedMethod: SupportMethod?): PaymentMethod = copy(
            supportMethod = supportedMethod ?: supportMethod
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeInt(drawableResId)
                writeInt(stylizedDrawableResId)
                writeInt(stringResId)
                writeInt(type)
                writeInt(value)
                writeInt((if (hasSupportedBanks) 1 else 0))
                if (supportMethod != null) {
                    writeInt(1)
                    supportMethod.writeToParcel(this, 0)
                } else {
                    writeInt(0)
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<EWallet> = object : Parcelable.Creator<EWallet> {
                override fun createFromParcel(source: Parcel): EWallet = EWallet(source)
                override fun newArray(size: Int): Array<EWallet?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Token-based method. Beyond the bank list it holds a list of PaymentToken entries and an
     * optional TokenizationInfo, parcelled in that order after the base fields.
     */
    data class Token(
        override val drawableResId: Int = getDrawable(
            R.drawable.ic_payment_token_wrapped,
            R.mipmap.ic_payment_token
        ),
        override val stylizedDrawableResId: Int = R.drawable.ic_payment_token_stylized_wrapped,
        override val stringResId: Int = R.string.text_method_token,
        override val type: Int = TOKEN_TYPE,
        override val value: Int = TOKEN_VALUE,
        override val hasSupportedBanks: Boolean = true,
        override val supportMethod: SupportMethod? = null,
        override val banks: List<Bank> = mutableListOf(),
        val paymentTokens: MutableList<PaymentToken> = mutableListOf(),
        val tokenInfo: TokenizationInfo? = null
    ) : PaymentMethod(), Parcelable {
        /**
         * Two counted lists follow the SupportMethod flag, banks first and then payment tokens,
         * before the TokenizationInfo flag. This order must mirror writeToParcel.
         */
        constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt() != 0,
            if (source.readInt() != 0) SupportMethod.CREATOR.createFromParcel(source) else null,
            source.readInt().let { size ->
                ArrayList<Bank>(size).apply {
                    for (i in 1..size) {
                        add(Bank.CREATOR.createFromParcel(source))
                    }
                }
            },
            source.readInt().let { size ->
                ArrayList<PaymentToken>(size).apply {
                    // As with banks, a count of 0 gives an empty range, and no PaymentToken is
                    // read.
                    for (i in 1..size) {
                        add(PaymentToken.CREATOR.createFromParcel(source))
                    }
                }
            },
            if (source.readInt() != 0) TokenizationInfo.CREATOR.createFromParcel(source) else null
        )

        /**
         * paymentTokens and tokenInfo are kept as they are. The new instance refers to the same
         * paymentTokens list object, since the data-class copy passes the reference along.
         */
        override fun copy(banks: List<Bank>?, supportedMethod: SupportMethod?): PaymentMethod = copy(
            supportMethod = supportedMethod ?: supportMethod,
            banks = banks ?: this.banks
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeInt(drawableResId)
                writeInt(stylizedDrawableResId)
                writeInt(stringResId)
                writeInt(type)
                writeInt(value)
                writeInt((if (hasSupportedBanks) 1 else 0))
                if (supportMethod != null) {
                    writeInt(1)
                    supportMethod.writeToParcel(this, 0)
                } else {
                    writeInt(0)
                }
                writeInt(banks.size)
                banks.forEach {
                    it.writeToParcel(this, 0)
                }
                // Written after the banks and before tokenInfo, as count then entries, the same
                // order the Parcel constructor reads.
                writeInt(paymentTokens.size)
                paymentTokens.forEach {
                    it.writeToParcel(this, 0)
                }
                if (tokenInfo != null) {
                    writeInt(1)
                    tokenInfo.writeToParcel(this, 0)
                } else {
                    writeInt(0)
                }
            }
        }

        /**
         * Returns the first stored token, or null when the list is empty, however many tokens
         * there are.
         */
        fun getPaymentToken(): PaymentToken? {
            return paymentTokens.firstOrNull()
        }

        /**
         * Returns a token only when exactly one is stored. With zero or two or more tokens the
         * result is null, unlike getPaymentToken.
         */
        fun getSinglePaymentToken(): PaymentToken? {
            return if (paymentTokens.size == 1) paymentTokens.first() else null
        }

        /**
         * Builds a new Token with one token removed and leaves this instance as it was.
         */
        fun removeToken(paymentToken: PaymentToken): Token {
            // Copying first keeps this instance's MutableList unchanged, including for any other
            // holder of the same list reference.
            val paymentTokenCopy: MutableList<PaymentToken> = paymentTokens.toMutableList()
            // remove drops only the first element equal to paymentToken. If none matches, nothing
            // is removed and the copy holds the same tokens.
            paymentTokenCopy.remove(paymentToken)
            // Every other field, including banks, SupportMethod and tokenInfo, is carried into the
            // returned Token.
            return copy(paymentTokens = paymentTokenCopy)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Token> = object : Parcelable.Creator<Token> {
                override fun createFromParcel(source: Parcel): Token = Token(source)
                override fun newArray(size: Int): Array<Token?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Bank-backed instalment method, parcelled like DomesticCard. Its two checks compare an amount
     * against the limits of a given Bank.
     */
    data class Installment(
        override val drawableResId: Int = getDrawable(
            R.drawable.ic_payment_installment_wrapped,
            R.mipmap.ic_payment_installment
        ),
        override val stylizedDrawableResId: Int = R.drawable.ic_payment_installment_stylized_wrapped,
        override val stringResId: Int = R.string.text_method_installment,
        override val type: Int = INSTALLMENT_TYPE,
        override val value: Int = INSTALLMENT_VALUE,
        override val hasSupportedBanks: Boolean = true,
        override val supportMethod: SupportMethod? = null,
        override val banks: List<Bank> = mutableListOf()
    ) : PaymentMethod(), Parcelable {
        constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt() != 0,
            if (source.readInt() != 0) SupportMethod.CREATOR.createFromParcel(source) else null,
            source.readInt().let { size ->
                ArrayList<Bank>(size).apply {
                    for (i in 1..size) {
                        add(Bank.CREATOR.createFromParcel(source))
                    }
                }
            }
        )

        override fun copy(banks: List<Bank>?, supportedMethod: SupportMethod?): PaymentMethod = copy(
            supportMethod = supportedMethod ?: supportMethod,
            banks = banks ?: this.banks
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeInt(drawableResId)
                writeInt(stylizedDrawableResId)
                writeInt(stringResId)
                writeInt(type)
                writeInt(value)
                writeInt((if (hasSupportedBanks) 1 else 0))
                if (supportMethod != null) {
                    writeInt(1)
                    supportMethod.writeToParcel(this, 0)
                } else {
                    writeInt(0)
                }
                writeInt(banks.size)
                banks.forEach {
                    it.writeToParcel(this, 0)
                }
            }
        }

        /**
         * True only when bank and its minAmount are both present and minAmount is not above
         * cashAmount. Example: minAmount 3000000 with cashAmount 2500000 gives false; with 3000000
         * it gives true, since the bound is inclusive.
         */
        fun isValidMinAmountInstallment(cashAmount: Double, bank: Bank?) =
            bank?.minAmount?.run { this <= cashAmount } ?: false

        /**
         * True only when maxAmount is present and cashAmount does not exceed it; a null bank or
         * null maxAmount gives false. Example: maxAmount 50000000 with cashAmount 50000000 gives
         * true.
         */
        fun isValidMaxAmountInstallment(cashAmount: Double, bank: Bank?) =
            bank?.maxAmount?.run { cashAmount <= this } ?: false

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Installment> = object : Parcelable.Creator<Installment> {
                override fun createFromParcel(source: Parcel): Installment = Installment(source)
                override fun newArray(size: Int): Array<Installment?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * QR method carrying a SupportedQR list instead of banks. The list is parcelled as a count
     * followed by each entry.
     */
    data class QRCode(
        override val drawableResId: Int = getDrawable(
            R.drawable.ic_payment_qr_wrapped,
            R.mipmap.ic_payment_qr
        ),
        override val stylizedDrawableResId: Int = R.drawable.ic_payment_qr_stylized_wrapped,
        override val stringResId: Int = R.string.text_method_qr_code,
        override val type: Int = QR_CODE_TYPE,
        override val value: Int = QR_CODE_VALUE,
        override val hasSupportedBanks: Boolean = false,
        override val supportMethod: SupportMethod? = null,
        val supportedQRS: List<SupportedQR> = emptyList()
    ) : PaymentMethod(), Parcelable {
        constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt() != 0,
            if (source.readInt() != 0) SupportMethod.CREATOR.createFromParcel(source) else null,
            source.readInt().let { size ->
                ArrayList<SupportedQR>(size).apply {
                    // Reads exactly the number of SupportedQR entries given by the preceding
                    // count.
                    for (i in 1..size) {
                        add(SupportedQR.CREATOR.createFromParcel(source))
                    }
                }
            }
        )

        /**
         * supportedQRS is kept. Only SupportMethod can be replaced through this override.
         */
        override fun copy(banks: List<Bank>?, supportedMethod: SupportMethod?): PaymentMethod = copy(
            supportMethod = supportedMethod ?: supportMethod
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeInt(drawableResId)
                writeInt(stylizedDrawableResId)
                writeInt(stringResId)
                writeInt(type)
                writeInt(value)
                writeInt((if (hasSupportedBanks) 1 else 0))
                if (supportMethod != null) {
                    writeInt(1)
                    supportMethod.writeToParcel(this, 0)
                } else {
                    writeInt(0)
                }
                // The SupportedQR list takes the slot where bank-backed subclasses write their
                // banks, after the SupportMethod flag.
                writeInt(supportedQRS.size)
                supportedQRS.forEach {
                    it.writeToParcel(this, 0)
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<QRCode> = object : Parcelable.Creator<QRCode> {
                override fun createFromParcel(source: Parcel): QRCode = QRCode(source)
                override fun newArray(size: Int): Array<QRCode?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * App-to-app method with a SupportedApp list and an optional CreatePreOrderResponse, parcelled
     * in that order after the SupportMethod. isInternal always reports false for this subclass.
     */
    data class AppToApp(
        override val drawableResId: Int = getDrawable(
            R.drawable.ic_payment_app_wrapped,
            R.mipmap.ic_payment_app2app
        ),
        override val stylizedDrawableResId: Int = R.drawable.ic_payment_app_stylized_wrapped,
        override val stringResId: Int = R.string.text_method_app_to_app,
        override val type: Int = APP_2_APP_TYPE,
        override val value: Int = APP_2_APP_VALUE,
        override val hasSupportedBanks: Boolean = false,
        override val supportMethod: SupportMethod? = null,
        val supportedApps: List<SupportedApp> = emptyList(),
        val createPreOrderResponse: CreatePreOrderResponse? = null
    ) : PaymentMethod(), Parcelable {
        /**
         * The CreatePreOrderResponse flag comes after the SupportedApp entries, matching the write
         * order below.
         */
        constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt() != 0,
            if (source.readInt() != 0) SupportMethod.CREATOR.createFromParcel(source) else null,
            source.readInt().let { size ->
                ArrayList<SupportedApp>(size).apply {
                    for (i in 1..size) {
                        add(SupportedApp.CREATOR.createFromParcel(source))
                    }
                }
            },
            if (source.readInt() != 0) CreatePreOrderResponse.CREATOR.createFromParcel(source) else null
        )

        /**
         * supportedApps and createPreOrderResponse are kept. Replacing them needs the generated
         * data-class copy with those named arguments.
         */
        override fun copy(banks: List<Bank>?, supportedMethod: SupportMethod?): PaymentMethod = copy(
            supportMethod = supportedMethod ?: supportMethod
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeInt(drawableResId)
                writeInt(stylizedDrawableResId)
                writeInt(stringResId)
                writeInt(type)
                writeInt(value)
                writeInt((if (hasSupportedBanks) 1 else 0))
                if (supportMethod != null) {
                    writeInt(1)
                    supportMethod.writeToParcel(this, 0)
                } else {
                    writeInt(0)
                }
                writeInt(supportedApps.size)
                supportedApps.forEach {
                    it.writeToParcel(this, 0)
                }
                // Written last, with a 1/0 marker, so the reader can return null when no pre-order
                // response was attached.
                if (createPreOrderResponse != null) {
                    writeInt(1)
                    createPreOrderResponse.writeToParcel(this, 0)
                } else {
                    writeInt(0)
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<AppToApp> = object : Parcelable.Creator<AppToApp> {
                override fun createFromParcel(source: Parcel): AppToApp = AppToApp(source)
                override fun newArray(size: Int): Array<AppToApp?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Shares the QRCode stylized icon and the SupportedQR list layout, but has its own label, type
     * and value. drawableResId defaults to -1 instead of going through getDrawable.
     */
    data class PayTransfer(
        override val drawableResId: Int = -1,
        override val stylizedDrawableResId: Int = R.drawable.ic_payment_qr_stylized_wrapped,
        override val stringResId: Int = R.string.text_method_pay_transfer,
        override val type: Int = PAY_TRANSFER_TYPE,
        override val value: Int = PAY_TRANSFER_VALUE,
        override val hasSupportedBanks: Boolean = false,
        override val supportMethod: SupportMethod? = null,
        val supportedQRS: List<SupportedQR> = emptyList()
    ) : PaymentMethod(), Parcelable {
        constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt() != 0,
            if (source.readInt() != 0) SupportMethod.CREATOR.createFromParcel(source) else null,
            source.readInt().let { size ->
                ArrayList<SupportedQR>(size).apply {
                    for (i in 1..size) {
                        add(SupportedQR.CREATOR.createFromParcel(source))
                    }
                }
            }
        )

        override fun copy(banks: List<Bank>?, supportedMethod: SupportMethod?): PaymentMethod = copy(
            supportMethod = supportedMethod ?: supportMethod
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeInt(drawableResId)
                writeInt(stylizedDrawableResId)
                writeInt(stringResId)
                writeInt(type)
                writeInt(value)
                writeInt((if (hasSupportedBanks) 1 else 0))
                if (supportMethod != null) {
                    writeInt(1)
                    supportMethod.writeToParcel(this, 0)
                } else {
                    writeInt(0)
                }
                writeInt(supportedQRS.size)
                supportedQRS.forEach {
                    it.writeToParcel(this, 0)
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PayTransfer> = object : Parcelable.Creator<PayTransfer> {
                override fun createFromParcel(source: Parcel): PayTransfer = PayTransfer(source)
                override fun newArray(size: Int): Array<PayTransfer?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Bank-backed method parcelled like DomesticCard. Only the stylized icon is set by default;
     * drawableResId defaults to -1.
     */
    data class Recurring(
        override val drawableResId: Int = -1,
        override val stylizedDrawableResId: Int = R.drawable.ic_recurring_icon,
        override val stringResId: Int = R.string.text_method_recurring,
        override val type: Int = RECURRING_TYPE,
        override val value: Int = RECURRING_VALUE,
        override val hasSupportedBanks: Boolean = true,
        override val supportMethod: SupportMethod? = null,
        override val banks: List<Bank> = mutableListOf()
    ) : PaymentMethod(), Parcelable {
        constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt() != 0,
            if (source.readInt() != 0) SupportMethod.CREATOR.createFromParcel(source) else null,
            source.readInt().let { size ->
                ArrayList<Bank>(size).apply {
                    for (i in 1..size) {
                        add(Bank.CREATOR.createFromParcel(source))
                    }
                }
            }
        )

        override fun copy(banks: List<Bank>?, supportedMethod: SupportMethod?): PaymentMethod = copy(
            supportMethod = supportedMethod ?: supportMethod,
            banks = banks ?: this.banks
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeInt(drawableResId)
                writeInt(stylizedDrawableResId)
                writeInt(stringResId)
                writeInt(type)
                writeInt(value)
                writeInt((if (hasSupportedBanks) 1 else 0))
                if (supportMethod != null) {
                    writeInt(1)
                    supportMethod.writeToParcel(this, 0)
                } else {
                    writeInt(0)
                }
                writeInt(banks.size)
                banks.forEach {
                    it.writeToParcel(this, 0)
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Recurring> = object : Parcelable.Creator<Recurring> {
                override fun createFromParcel(source: Parcel): Recurring = Recurring(source)
                override fun newArray(size: Int): Array<Recurring?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Fallback that from returns for any value without a subclass. Every int defaults to -1, so
     * its type matches none of the companion constants.
     */
    data class Unknown(
        override val drawableResId: Int = -1,
        override val stringResId: Int = -1,
        override val stylizedDrawableResId: Int = -1,
        override val type: Int = -1,
        override val value: Int = -1,
        override val hasSupportedBanks: Boolean = false,
        override val supportMethod: SupportMethod? = null
    ) : PaymentMethod(), Parcelable {
        /**
         * The parameters list stringResId before stylizedDrawableResId, and both the reads here
         * and the writes below follow that sequence. It differs from the order used by every other
         * subclass.
         */
        constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt() != 0,
            if (source.readInt() != 0) SupportMethod.CREATOR.createFromParcel(source) else null
        )

        /**
         * Returns this same instance, so attaching a SupportMethod or banks to an unknown method
         * has no effect.
         */
        override fun copy(banks: List<Bank>?, supportedMethod: SupportMethod?): PaymentMethod = this

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeInt(drawableResId)
                writeInt(stringResId)
                writeInt(stylizedDrawableResId)
                writeInt(type)
                writeInt(value)
                writeInt((if (hasSupportedBanks) 1 else 0))
                if (supportMethod != null) {
                    writeInt(1)
                    supportMethod.writeToParcel(this, 0)
                } else {
                    writeInt(0)
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Unknown> = object : Parcelable.Creator<Unknown> {
                override fun createFromParcel(source: Parcel): Unknown = Unknown(source)
                override fun newArray(size: Int): Array<Unknown?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        /**
         * TYPE constants are sequential indexes from 0 to 10. VALUE constants are distinct powers
         * of two, so several methods fit in one int mask, e.g. DOMESTIC_CARD_VALUE or
         * INSTALLMENT_VALUE = 2 | 32 = 34.
         */
        const val DOMESTIC_CARD_TYPE = 0
        const val DOMESTIC_CARD_VALUE = 2
        const val INTERNATIONAL_CARD_TYPE = 1
        const val INTERNATIONAL_CARD_VALUE = 4
        const val PAY_AT_STORE_TYPE = 2
        const val PAY_AT_STORE_VALUE = 8
        const val E_WALLET_TYPE = 3
        const val E_WALLET_VALUE = 1
        const val TOKEN_TYPE = 4
        const val TOKEN_VALUE = 16
        const val INSTALLMENT_TYPE = 5
        const val INSTALLMENT_VALUE = 32
        const val QR_CODE_TYPE = 6
        const val QR_CODE_VALUE = 64
        const val APP_2_APP_TYPE = 7
        const val APP_2_APP_VALUE = 128
        /**
         * This pair has no subclass and is absent from collectPaymentMethodValues. get ignores bit
         * 256, and from maps it to Unknown.
         */
        const val E_WALLET_ACCOUNT_TYPE = 8
        const val E_WALLET_ACCOUNT_VALUE = 256
        const val PAY_TRANSFER_TYPE = 9
        const val PAY_TRANSFER_VALUE = 512
        const val RECURRING_TYPE = 10
        const val RECURRING_VALUE = 1024

        @JvmStatic
        fun from(value: Int): PaymentMethod {
            return when (value) {
                E_WALLET_VALUE -> EWallet()
                DOMESTIC_CARD_VALUE -> DomesticCard()
                INSTALLMENT_VALUE -> Installment()
                TOKEN_VALUE -> Token()
                PAY_AT_STORE_VALUE -> PayAtStore()
                INTERNATIONAL_CARD_VALUE -> InternationalCard()
                QR_CODE_VALUE -> QRCode()
                APP_2_APP_VALUE -> AppToApp()
                PAY_TRANSFER_VALUE -> PayTransfer()
                RECURRING_VALUE -> Recurring()
                else -> Unknown()
            }
        }

        @JvmStatic
        fun get(methodSupport: Int): List<PaymentMethod> {
            return collectPaymentMethodValues()
                .filter {
                    (it and methodSupport) != 0
                }
                .map { from(it) }
        }

        /**
         * Lists every value that from maps to a real subclass. A new subclass needs an entry here
         * as well as a branch in from, or get never produces it.
         */
        private fun collectPaymentMethodValues(): List<Int> {
            return listOf(
                E_WALLET_VALUE,
                DOMESTIC_CARD_VALUE,
                INTERNATIONAL_CARD_VALUE,
                PAY_AT_STORE_VALUE,
                TOKEN_VALUE,
                INSTALLMENT_VALUE,
                QR_CODE_VALUE,
                APP_2_APP_VALUE,
                PAY_TRANSFER_VALUE,
                RECURRING_VALUE
            )
        }
    }
}

/**
 * Find Payment Method by method type
 */
inline fun List<PaymentMethod>.findPaymentMethod(type: Int) : PaymentMethod? {
    // Matches on the stored type, not getPaymentMethodType, and returns the first match in list
    // order, or null when none matches or the list is empty.
    this.forEach {
        // Because the function is inline, this return leaves findPaymentMethod itself, not just
        // the lambda, so iteration stops at the first match.
        if (it.type == type) return it
    }
    return null
}

/**
 * Return list of PaymentMethod#Bank
 */
fun PaymentMethod.getBanks() : List<Bank> {
    // Returns the banks field only for these five subclasses, which declare their own banks; every
    // other method gets a fresh empty list.
    return if (this is PaymentMethod.DomesticCard ||
        this is PaymentMethod.InternationalCard ||
        this is PaymentMethod.Token ||
        this is PaymentMethod.Recurring ||
        this is PaymentMethod.Installment) {
        this.banks
    } else emptyList()
}

/**
 * Vector drawable from Android N on, image drawable before that
 */
fun getDrawable(vectorDrawable: Int, imageDrawable: Int): Int {
    // Build.VERSION_CODES.N is API level 24. Because this runs in constructor default arguments, a
    // parcelled instance carries the id chosen on the device that wrote it.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) imageDrawable else vectorDrawable
}
