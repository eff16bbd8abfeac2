/*
 * Strips all spaces from typed card numbers through one shared instance, before validation.
 */
package app.payment.card

import io.reactivex.functions.Function

internal class CardNumberCleaner : Function<String, String> {

	override fun apply(cardNum: String): String {
		return cardNum.replace(" ", "").trim()
	}

	companion object {
		internal val instance = CardNumberCleaner()
	}
}
