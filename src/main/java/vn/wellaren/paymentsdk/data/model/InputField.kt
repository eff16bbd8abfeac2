/*
 * Assigns each card input field its own bit, so a bank settings integer can be decoded into the
 * fields it names.
 */
package vn.wellaren.paymentsdk.data.model

enum class InputField(val value: Int) {
    CARD_NUMBER(1),
    CARD_ISSUANCE_DATE(4),
    CARD_EXPIRATION_DATE(8),
    CARD_HOLDER_NAME(16),
    CARD_CVV(32);

    fun isCreditCard(bankNeedInformation: Int): Boolean {
        // Returns false for -1; otherwise returns true when bit 32 is set, e.g. 40 = 32 + 8 gives
        // true.
        return bankNeedInformation != -1 && bankNeedInformation and CARD_CVV.value == CARD_CVV.value
    }

    companion object {
        fun get(bankNeedInformation: Int): List<InputField> {
            val listFields = mutableListOf<InputField>()
            InputField.values().forEach {
                // A mask of 9 yields CARD_NUMBER and CARD_EXPIRATION_DATE, in declaration order.
                if (it.value and bankNeedInformation == it.value) {
                    listFields.add(it)
                }
            }
            return listFields
        }
    }
}
