/*
 * Checks how PaymentMethod turns a bit mask into methods and how PaymentMethodTransformer narrows
 * the gateway's method list to the merchant's.
 */
package vn.wellaren.paymentsdk.data.model

import app.transfer.di.PaymentMethodTransformer
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentMethodFlagsTest {

    @Test
    fun maskGivesOneMethodPerBitAndUnknownValuesGiveNone() {
        // Methods come out in ascending bit order: 1, 4, 8, 16 and 1024 give five.
        assertEquals(
            listOf(PaymentMethod.EWallet::class, PaymentMethod.InternationalCard::class, PaymentMethod.PayAtStore::class,
                PaymentMethod.Token::class, PaymentMethod.Recurring::class),
            PaymentMethod.get(1 or 4 or 8 or 16 or 1024).map { it::class }
        )
        // 0x7FF sets bits 1 to 1024, eleven in all; 256 has no method, so ten remain. -1 likewise
        // gives the same ten values.
        assertEquals(10, PaymentMethod.get(0x7FF).size)
        // Bits without a method give nothing, and from(256) gives Unknown rather than null.
        assertTrue(PaymentMethod.get(256 or 2048).isEmpty())
        assertTrue(PaymentMethod.from(256) is PaymentMethod.Unknown)
        assertEquals(listOf(1, 2, 4, 8, 16, 32, 64, 128, 512, 1024), PaymentMethod.get(-1).map { it.value })
    }

    private fun server(id: Int, type: PaymentType, token: Boolean = false) =
        SupportMethod(methodId = id, methodType = type, isSupportedToken = token)

    @Test
    fun merchantsMethodsFilterTheGatewaysByValueInGatewayOrder() {
        val gateway = PaymentModel(listOf(
            server(1, PaymentType.EXTERNAL), server(2, PaymentType.INTERNAL, true),
            server(4, PaymentType.INTERNAL, true), server(16, PaymentType.INTERNAL), server(128, PaymentType.INTERNAL)
        ))
        // The gateway offers 1, 2, 4, 16 and 128; the merchant's four methods keep only 2, 16 and
        // 128.
        val filtered = Single.just(gateway)
            .compose(PaymentMethodTransformer(listOf(PaymentMethod.Token(), PaymentMethod.AppToApp(), PaymentMethod.DomesticCard(), PaymentMethod.QRCode())))
            .blockingGet()
        // The result keeps the gateway's order, not the merchant's list order.
        assertEquals(listOf(2, 16, 128), filtered.map { it.value })
        assertEquals(listOf(true, true, false), filtered.map { it.isInternal })
        // The method at index 1 has value 16, which the gateway sent without token support.
        assertFalse(filtered[1].isTokenSupported())
        // no merchant list: every gateway method
        assertEquals(5, Single.just(gateway).compose(PaymentMethodTransformer(emptyList())).blockingGet().size)
    }
}
