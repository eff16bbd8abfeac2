/*
 * Holds merchant settings built through an immutable Builder: each setter returns a copy, so calls
 * chain and leave the earlier builder unchanged, and build snapshots the current values.
 */
package vn.wellaren.model

class WellarenMerchant private constructor(builder: Builder) {
    val converter: OrderConverter? = builder.converter
    val environment: WellarenEnvironment = builder.environment
    val merchantId: String = builder.merchantId
    val secretKey: String = builder.secretKey

    val isDevMode: Boolean
        get() = environment != WellarenEnvironment.PRODUCTION

    /**
     * Defaults leave merchantId and secretKey empty and converter null; build checks none of them,
     * so only the setters reject missing values.
     */
    data class Builder constructor(
        val converter: OrderConverter? = null,
        val environment: WellarenEnvironment = WellarenEnvironment.DEVELOPMENT,
        val merchantId: String = "",
        val secretKey: String = ""
    ) {
        /**
         * Rejects null, so a converter cannot be cleared through this method.
         */
        fun converter(converter: OrderConverter?) =
            copy(converter = converter
                ?: throw IllegalArgumentException("converter must not be null")
            )

        fun environment(environment: WellarenEnvironment) =
            copy(environment = environment)

        /**
         * Empty strings throw; a blank string such as a single space passes.
         */
        fun merchantId(merchantId: String) =
            copy(merchantId = merchantId
                .takeIf(String::isNotEmpty)
                ?: throw IllegalArgumentException("merchantId must not be null or empty")
            )

        fun secretKey(secretKey: String) =
            copy(secretKey = secretKey
                .takeIf(String::isNotEmpty)
                ?: throw IllegalArgumentException("secretKey must not be null or empty")
            )

        fun build(): WellarenMerchant =
            WellarenMerchant(this)
    }

    companion object {
        @JvmStatic
        fun newBuilder() =
            Builder()
    }
}
