/*
 * Receives the outcome of a token removal: either success or the failure cause.
 */
package vn.wellaren.paymentsdk.data.model

interface TokenManagerListener {
    fun onRemoveSuccess()
    fun onRemoveFailed(throwable: Throwable)
}
