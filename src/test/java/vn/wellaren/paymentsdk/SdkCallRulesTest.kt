package vn.wellaren.paymentsdk

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.wellaren.example.ExampleHost
import vn.wellaren.example.MerchantExample
import vn.wellaren.example.PrintingListener
import vn.wellaren.example.ShopOrder
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.stubs.gateway.GatewayStandIn

@RunWith(RobolectricTestRunner::class)
class SdkCallRulesTest {
    private var standIn: GatewayStandIn? = null

    @After
    fun tearDown() {
        WellarenPaymentSDK.clearInstance()
        standIn?.stop()
    }

    /** Every SDK call within a second of the last one is dropped; after the second it runs again. */
    @Test
    fun callsWithinOneSecondOfTheLastAreIgnored() {
        val (_, shop) = SdkCallsTestHost.start().also { standIn = it.first }
        // No auth token is put in the option here, so the SDK has to use this stored token for
        // USER_ID.
        WellarenPaymentSDK.getCoreComponent().tokenManager.saveToken(SdkCallsTestHost.USER_ID, SdkCallsTestHost.AUTH_TOKEN)
        val option = MerchantExample.option(
            listOf(PaymentMethod.Token(), PaymentMethod.DomesticCard()), SdkCallsTestHost.USER_ID
        )
        val first = KeptTokens()
        val again = KeptTokens()
        val removal = KeptRemoval()
        val paid = PrintingListener()
        WellarenPaymentSDK.getPaymentTokens(shop, option, first)
        // This and the next three calls come inside the first call's second, so the listeners
        // again and removal stay empty, no activity is started and no selection sheet is added.
        WellarenPaymentSDK.getPaymentTokens(shop, option, again)
        WellarenPaymentSDK.clearToken(option, removal)
        MerchantExample.pay(shop, ShopOrder("ORD-9", 150_000, "Tea"), option, paid)
        MerchantExample.selectMethod(shop, ShopOrder("ORD-9", 150_000, "Tea"), option, paid)
        ExampleHost.await { first.results.isNotEmpty() }
        // The condition never holds, so this only waits out the limit, giving any callback from
        // the ignored calls time to arrive before the checks.
        ExampleHost.await(1) { false }
        assertEquals(0, first.results.single().first)
        assertTrue(again.results.isEmpty() && removal.results.isEmpty())
        assertNull(shadowOf(shop).nextStartedActivity)
        assertNull(shop.supportFragmentManager.findFragmentByTag("SelectPaymentMethodDialog"))
        SdkCallsTestHost.pause()
        // After the 1500 ms pause the same listener's call runs and reports group 0.
        WellarenPaymentSDK.getPaymentTokens(shop, option, again)
        ExampleHost.await { again.results.isNotEmpty() }
        assertEquals(0, again.results.single().first)
    }

    /** One user's token is kept: a call for another user wipes the store and revokes the last user's on the gateway. */
    @Test
    fun anotherUsersCallRevokesTheLastUsersToken() {
        val (_, shop) = SdkCallsTestHost.start().also { standIn = it.first }
        val tokens = WellarenPaymentSDK.getCoreComponent().tokenManager
        tokens.saveToken(SdkCallsTestHost.USER_ID, SdkCallsTestHost.AUTH_TOKEN)
        val cards = listOf(PaymentMethod.Token(), PaymentMethod.DomesticCard())
        val other = KeptTokens()
        // The store holds USER_ID's token, but this call is for user02: the card list comes back
        // empty and USER_ID's entry is gone from the store.
        WellarenPaymentSDK.getPaymentTokens(shop, MerchantExample.option(cards, "user02"), other)
        ExampleHost.await { other.results.isNotEmpty() }
        assertTrue(other.results.single().second!!.data!!.tokenWrappers.isEmpty())
        assertNull(tokens.loadToken(SdkCallsTestHost.USER_ID))
        // user01 comes back with the token the SDK had: the gateway revoked it, so no cards come back
        SdkCallsTestHost.pause()
        // The token the SDK had is saved again; the call still succeeds with group 0, but no cards
        // are listed for it.
        tokens.saveToken(SdkCallsTestHost.USER_ID, SdkCallsTestHost.AUTH_TOKEN)
        val first = KeptTokens()
        WellarenPaymentSDK.getPaymentTokens(shop, MerchantExample.option(cards, SdkCallsTestHost.USER_ID), first)
        ExampleHost.await { first.results.isNotEmpty() }
        assertEquals(0, first.results.single().first)
        assertTrue(first.results.single().second!!.data!!.tokenWrappers.isEmpty())
    }
}
