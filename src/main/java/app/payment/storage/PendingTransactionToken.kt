/*
 * Subclasses TypeToken so Gson can read PendingTransaction's full type at runtime.
 */
package app.payment.storage

import com.google.gson.reflect.TypeToken
import vn.wellaren.paymentsdk.data.model.PendingTransaction

internal class PendingTransactionToken : TypeToken<PendingTransaction>()
