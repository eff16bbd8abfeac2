/*
 * Pairs each card input field a bank supports with whether that bank requires it; both lists are
 * decoded from bit-mask settings by InputField.get.
 */
package vn.wellaren.paymentsdk.data.model

data class InputCardField (
    val inputField: InputField,
    val isRequired: Boolean = true
) {
    companion object {
        fun get(
            bankSupportSettings: Int,
            bankRequiredSettings: Int
        ): List<InputCardField> {
            val supportFields = InputField.get(bankSupportSettings)
            val requiredFields = InputField.get(bankRequiredSettings)
            val inputFields = mutableListOf<InputCardField>()
            supportFields.forEach {
                // Only supported fields are iterated, so a field in the required mask but not the
                // support mask is left out.
                val isRequired = requiredFields.any{field -> field.ordinal == it.ordinal}
                inputFields.add(InputCardField(it, isRequired))
            }
            return inputFields
        }
    }
}
