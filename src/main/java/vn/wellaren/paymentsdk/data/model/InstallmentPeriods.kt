/*
 * Lists installment lengths in months as integer constants inside an annotation kept only in
 * source.
 */
package vn.wellaren.paymentsdk.data.model

@Retention(AnnotationRetention.SOURCE)
annotation class InstallmentPeriods {
    companion object {
        const val PERIOD_3_MONTHS = 3
        const val PERIOD_6_MONTHS = 6
        const val PERIOD_9_MONTHS = 9
        const val PERIOD_12_MONTHS = 12
    }
}
