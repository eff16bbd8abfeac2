/*
 * Checks that BanksMethodsZipper.apply keeps only the tokens whose bank code matches a listed
 * bank, in the tokens' order rather than the banks', and wraps each one as a TokenWrapper.
 */
package app.payment.flow

import org.junit.Assert.assertEquals
import org.junit.Test
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.PaymentToken
import vn.wellaren.paymentsdk.data.model.TokenWrapper

class BanksMethodsZipperTest {

    @Test
    fun keepsOnlyTokensOfListedBanksInTokenOrder() {
        val banks = listOf(Bank(bankCode = "VISA"), Bank(bankCode = "ABK"))
        val tokens = listOf(
            PaymentToken(bankCode = "ABK", bankNumber = "970400******0018", paymentTokenId = "TK1"),
            PaymentToken(bankCode = "CBK", bankNumber = "970402******0011", paymentTokenId = "TK2"),
            PaymentToken(bankCode = null, paymentTokenId = "TK3"),
            PaymentToken(bankCode = "VISA", paymentTokenId = "TK4")
        )
        // CBK is not listed and a null bank code matches nothing; a token without a bank number is
        // wrapped with an empty number.
        assertEquals(
            listOf(TokenWrapper("ABK", "970400******0018", "TK1"), TokenWrapper("VISA", "", "TK4")),
            BanksMethodsZipper.apply(banks, tokens)
        )
        // With no banks, no tokens are kept.
        assertEquals(emptyList<TokenWrapper>(), BanksMethodsZipper.apply(emptyList(), tokens))
    }
}
