/*
 * Feeds PaymentErrorMapper.handleError a WellarenResponse with a chosen code and payment data, and
 * takes the single error the returned stream emits. Retryable codes map to exception types naming
 * the next step, and code 10218 depends on which card date is present. A limit code builds a
 * message with the transaction count, and answers that cannot be retried become
 * MustFinishException. One case also runs PaymentConfirmModel.reduce to show the step's response
 * reaching the confirm state.
 */
package app.payment.response

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import payment.confirm.PaymentAction
import payment.confirm.PaymentConfirmModel
import payment.confirm.PaymentConfirmViewState
import vn.wellaren.model.CommonException
import vn.wellaren.model.WellarenResponse
import vn.wellaren.paymentsdk.data.exception.MustFinishException
import vn.wellaren.paymentsdk.data.exception.OtpRequiredException
import vn.wellaren.paymentsdk.data.exception.PaymentInstallmentPeriodNotSupported
import vn.wellaren.paymentsdk.data.exception.PaymentInvalidCardExpirationDateException
import vn.wellaren.paymentsdk.data.exception.PaymentInvalidCardIssuanceDateException
import vn.wellaren.paymentsdk.data.exception.PaymentTokenCVVRequiredException
import vn.wellaren.paymentsdk.data.exception.WebViewCollectDataRequiredException
import vn.wellaren.paymentsdk.data.exception.WebViewOpenFormException
import vn.wellaren.paymentsdk.data.exception.WebViewOpenUrlException
import vn.wellaren.paymentsdk.data.exception.WebViewOtpByPostFormException
import vn.wellaren.paymentsdk.data.exception.WebViewPostFormByAccessTokenException
import vn.wellaren.paymentsdk.data.model.CardInfo
import vn.wellaren.paymentsdk.data.model.PaymentResponse

/** Enrol answers: the server code becomes the step the confirm screen takes, or the end of the payment. */
@RunWith(RobolectricTestRunner::class)
class EnrolStepRulesTest {

    /**
     * The card is what the 10218 case reads; test() subscribes, and single() fails unless exactly
     * one error was emitted.
     */
    private fun error(code: Int, data: PaymentResponse?, card: CardInfo? = null): Throwable {
        val response = WellarenResponse<PaymentResponse>().apply { this.code = code; this.data = data }
        return PaymentErrorMapper(RuntimeEnvironment.getApplication().resources, card).handleError(response)
            .test().errors().single()
    }

    @Test
    fun retryableCodesAskForTheirStep() {
        // canRetry is true, letting each code become a step rather than end the payment.
        val data = PaymentResponse(canRetry = true, bankDepositCode = "REF1")
        val steps = mapOf(
            9019 to OtpRequiredException::class.java, 9027 to WebViewOpenUrlException::class.java,
            9028 to WebViewOpenFormException::class.java, 9033 to WebViewOtpByPostFormException::class.java,
            9035 to WebViewCollectDataRequiredException::class.java, 9036 to WebViewPostFormByAccessTokenException::class.java,
            9038 to PaymentInstallmentPeriodNotSupported::class.java, 9039 to PaymentTokenCVVRequiredException::class.java
        )
        // The code is in the assertion message, so a failing entry names itself.
        steps.forEach { (code, type) -> assertEquals("code $code", type, error(code, data).javaClass) }
        // the step carries the response, which the confirm screen keeps with the step's code
        val otp = error(9019, data) as OtpRequiredException
        assertSame(data, otp.paymentResponse)
        // Reducing from the initial state records the exception's code as responseCode, next to
        // its response.
        val state = PaymentConfirmModel().reduce(PaymentAction.PaymentRequireOtpAction(otp), PaymentConfirmViewState.initialState)
        assertEquals(9019 to "REF1", state.responseCode to state.paymentResponse?.bankDepositCode)
        // an unknown retryable code keeps its number
        assertEquals(10999, (error(10999, data) as CommonException).code)
    }

    @Test
    fun invalidCardDateNamesTheMissingDate() {
        val data = PaymentResponse(canRetry = true)
        // With only an expiry date the issue date is reported, and with only an issue date the
        // expiry date.
        assertSame(PaymentInvalidCardIssuanceDateException, error(10218, data, CardInfo(expirationDate = "12/30")))
        assertSame(PaymentInvalidCardExpirationDateException, error(10218, data, CardInfo(issuanceDate = "01/20")))
        // Without a card, the code stays a plain CommonException with its number.
        assertEquals(10218, (error(10218, data, null) as CommonException).code)
    }

    @Test
    fun limitMessagesNameTheTransactionCount() {
        // Built from numberOfTransactionLimit 3; timeLimit is set, but only the count is checked.
        val message = error(10245, PaymentResponse(canRetry = true, numberOfTransactionLimit = 3, timeLimit = 1)).message
        assertTrue(message, message!!.contains("3 transactions"))
    }

    @Test
    fun answersThatCannotBeRetriedEndThePayment() {
        // The exception keeps groupType from the data and wraps the code and data that reach the
        // merchant.
        val declined = error(10240, PaymentResponse(canRetry = false, groupType = -1, orderId = "SO1", paymentFee = 1100.0)) as MustFinishException
        assertEquals(-1, declined.groupType)
        assertEquals(10240, declined.responseObject.code)
        assertEquals("SO1" to 1100.0, declined.responseObject.data?.orderId to declined.responseObject.data?.paymentFee)
        // even a step code ends the payment when it cannot be retried; without data the group is 1
        assertEquals(0, (error(9019, PaymentResponse(canRetry = false)) as MustFinishException).groupType)
        assertEquals(1, (error(9019, null) as MustFinishException).groupType)
    }
}
