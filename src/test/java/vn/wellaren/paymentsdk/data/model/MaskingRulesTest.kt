/*
 * Checks the values CardInfo and CustomerContact expose for display. A 16-digit card number is
 * shown as its first six digits, six stars and its last four, with the first six kept as the
 * prefix. Shorter numbers are shown whole. The stored number and a non-empty CVV differ from what
 * was given, while an empty CVV stays empty. E-mails keep three letters of the name, or one for
 * "bob", and phones keep their last four digits.
 */
package vn.wellaren.paymentsdk.data.model

import app.payment.card.CardJobsRun
import app.payment.util.CardValidator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What the confirm screen shows: masked card number, e-mail and phone; the card data itself leaves encrypted. */
@RunWith(RobolectricTestRunner::class)
class MaskingRulesTest {
    /**
     * Kept so tearDown can stop it after each test.
     */
    private val run = CardJobsRun()

    @After
    fun tearDown() = run.stop()

    @Test
    fun cardNumberIsMaskedAndEncrypted() {
        val card = CardInfo.Builder().cardNumber("9704000000000018").cvv("").build()
        assertEquals("970400******0018" to "970400", card.maskedCardNumber to card.cardPrefix)
        assertNotEquals("9704000000000018", card.cardNumber)
        assertEquals("", card.cvv)
        assertNotEquals("123", CardInfo.Builder().cvv("123").build().cvv)
        // short numbers are shown and looked up whole
        val short = CardInfo.Builder().cardNumber("970400123").build()
        // Nine digits are shown whole; the prefix is still the first six, and four digits give all
        // four as both values.
        assertEquals("970400123" to "970400", short.maskedCardNumber to short.cardPrefix)
        assertEquals("9704" to "9704", CardInfo.Builder().cardNumber("9704").build().let { it.maskedCardNumber to it.cardPrefix })
    }

    @Test
    fun contactIsMasked() {
        val contact = CustomerContact.Builder().email("buyer@example.com").phone("0901234567").build()
        assertEquals("buy***@example.com" to "******4567", contact.maskedEmail to contact.maskedPhone)
        assertEquals("b***@example.com", CardValidator.maskEmail("bob@example.com"))
        assertEquals("", CardValidator.maskEmail(""))
        // Four digits or fewer show no stars.
        assertEquals("1234", CustomerContact.Builder().phone("1234").build().maskedPhone)
    }
}
