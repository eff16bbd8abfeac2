/*
 * Turns a payment service response into an RxJava Single. Successes emit the response payload with
 * the server message attached. Failures emit a typed exception chosen by the response code.
 * handleError first checks whether the payload exists and allows retry. Retryable codes map one to
 * one onto exceptions: some carry the payload, some carry localized strings built from limit
 * fields, and some carry nothing. Every non-retryable response becomes a MustFinishException that
 * summarizes the order. The formatting helpers at the end feed the limit messages, and the
 * optional cardInfo given at construction decides how the card-dependent codes resolve.
 */
package app.payment.response

import android.content.res.Resources
import android.text.TextUtils
import app.payment.util.CardValidator
import io.reactivex.Single
import vn.wellaren.core.util.CurrencyUtils
import vn.wellaren.core.util.UiUtils
import vn.wellaren.model.CommonException
import vn.wellaren.model.GroupType
import vn.wellaren.model.WellarenResponse
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.exception.BankOtpInvalidException
import vn.wellaren.paymentsdk.data.exception.MustFinishException
import vn.wellaren.paymentsdk.data.exception.OtpRequiredException
import vn.wellaren.paymentsdk.data.exception.PaymentAmountGreaterMaxException
import vn.wellaren.paymentsdk.data.exception.PaymentAmountUnderMinException
import vn.wellaren.paymentsdk.data.exception.PaymentCardNotRegisteredException
import vn.wellaren.paymentsdk.data.exception.PaymentCardOutOfLimitAppException
import vn.wellaren.paymentsdk.data.exception.PaymentCardOutOfLimitException
import vn.wellaren.paymentsdk.data.exception.PaymentCardTranstypeOutOfLimitException
import vn.wellaren.paymentsdk.data.exception.PaymentDepositMoneyGreaterMaxPerDayException
import vn.wellaren.paymentsdk.data.exception.PaymentDepositTimesGreaterMaxPerDayException
import vn.wellaren.paymentsdk.data.exception.PaymentDeviceOutOfLimitAppException
import vn.wellaren.paymentsdk.data.exception.PaymentDeviceOutOfLimitException
import vn.wellaren.paymentsdk.data.exception.PaymentDeviceTranstypeOutOfLimitException
import vn.wellaren.paymentsdk.data.exception.PaymentExpiredTokenException
import vn.wellaren.paymentsdk.data.exception.PaymentInstallmentPeriodNotSupported
import vn.wellaren.paymentsdk.data.exception.PaymentInvalidAccountException
import vn.wellaren.paymentsdk.data.exception.PaymentInvalidCardExpirationDateException
import vn.wellaren.paymentsdk.data.exception.PaymentInvalidCardInfoException
import vn.wellaren.paymentsdk.data.exception.PaymentInvalidCardIssuanceDateException
import vn.wellaren.paymentsdk.data.exception.PaymentInvalidCardNameException
import vn.wellaren.paymentsdk.data.exception.PaymentInvalidCardNumberException
import vn.wellaren.paymentsdk.data.exception.PaymentLimitedPaymentException
import vn.wellaren.paymentsdk.data.exception.PaymentLockedAccountException
import vn.wellaren.paymentsdk.data.exception.PaymentLockedCardException
import vn.wellaren.paymentsdk.data.exception.PaymentMoneyNotEnoughException
import vn.wellaren.paymentsdk.data.exception.PaymentTokenCVVRequiredException
import vn.wellaren.paymentsdk.data.exception.PaymentWalletLockedException
import vn.wellaren.paymentsdk.data.exception.PaymentWalletLockedForeverException
import vn.wellaren.paymentsdk.data.exception.PaymentWalletNotActivatedException
import vn.wellaren.paymentsdk.data.exception.WebViewCollectDataRequiredException
import vn.wellaren.paymentsdk.data.exception.WebViewOpenFormException
import vn.wellaren.paymentsdk.data.exception.WebViewOpenUrlException
import vn.wellaren.paymentsdk.data.exception.WebViewOtpByPostFormException
import vn.wellaren.paymentsdk.data.exception.WebViewPostFormByAccessTokenException
import vn.wellaren.paymentsdk.data.model.CardInfo
import vn.wellaren.paymentsdk.data.model.PaymentResponse
import vn.wellaren.paymentsdk.data.model.ResponseData
import vn.wellaren.paymentsdk.data.model.ResponseObject

/**
 * Holds the Resources used for localized limit messages and the card the payment used. cardInfo
 * may be null; then every card-dependent code falls back to a CommonException built from the
 * response code and message.
 */
class PaymentErrorMapper(
    private val resources: Resources,
    private val cardInfo: CardInfo?
) :
    ResponseHandler<PaymentResponse>() {

    /**
     * Maps a failed response to a Single that only errors and never emits a value. Every branch
     * returns, so the first matching code decides the exception. For example, code 10240 with
     * canRetry true yields PaymentMoneyNotEnoughException, while the same code with canRetry false
     * yields MustFinishException.
     */
    override fun handleError(response: WellarenResponse<PaymentResponse>): Single<PaymentResponse> {
        val error = response.code
        val data = response.data
        // Both conditions matter here. The code-specific branches below read fields of data, and a
        // null payload or one marked not retryable skips the code table entirely and goes to the
        // else branch.
        if (data != null && data.canRetry) {
            when {
                // The branches through 9039 construct their exception around the whole payload, so
                // whoever handles the error still has the response data to continue the flow with.
                error == 9019 -> {
                    return Single.error(OtpRequiredException(data))
                }
                error == 9027 -> {
                    return Single.error(WebViewOpenUrlException(data))
                }
                error == 9028 -> {
                    return Single.error(WebViewOpenFormException(data))
                }
                error == 9033 -> {
                    return Single.error(WebViewOtpByPostFormException(data))
                }
                error == 9035 -> {
                    return Single.error(WebViewCollectDataRequiredException(data))
                }
                error == 9036 -> {
                    return Single.error(WebViewPostFormByAccessTokenException(data))
                }
                error == 9038 -> {
                    return Single.error(PaymentInstallmentPeriodNotSupported(data))
                }
                error == 9039 -> {
                    return Single.error(PaymentTokenCVVRequiredException(data))
                }
                // From here, most codes map to exceptions referenced without being constructed.
                // They carry neither the payload nor the server message.
                error == 10207 -> {
                    return Single.error(PaymentAmountUnderMinException)
                }
                error == 10208 -> {
                    return Single.error(PaymentAmountGreaterMaxException)
                }
                error == 10209 -> {
                    return Single.error(PaymentDepositTimesGreaterMaxPerDayException)
                }
                error == 10210 -> {
                    return Single.error(PaymentDepositMoneyGreaterMaxPerDayException)
                }
                error == 10211 -> {
                    return Single.error(PaymentWalletNotActivatedException)
                }
                error == 10212 -> {
                    return Single.error(PaymentWalletLockedException)
                }
                error == 10213 -> {
                    return Single.error(PaymentWalletLockedForeverException)
                }
                error == 10216 -> {
                    return Single.error(PaymentInvalidCardNumberException)
                }
                error == 10217 -> {
                    return Single.error(PaymentInvalidCardNameException)
                }
                error == 10218 -> {
                    // Without a card there are no dates to inspect. This code then reverts to the
                    // generic exception with the server message, or an empty string when the
                    // message is null.
                    val card = cardInfo ?: return Single.error(
                        CommonException(
                            response.code,
                            response.message ?: ""
                        )
                    )
                    // The issuance date is checked before the expiration date, so a card missing
                    // both yields the issuance exception. A card with both dates present falls
                    // through to the generic exception below.
                    if (TextUtils.isEmpty(card.issuanceDate)) {
                        return Single.error(PaymentInvalidCardIssuanceDateException)
                    }
                    if (TextUtils.isEmpty(card.expirationDate)) {
                        return Single.error(PaymentInvalidCardExpirationDateException)
                    }
                    return Single.error(
                        CommonException(
                            response.code,
                            response.message ?: ""
                        )
                    )
                }
                error == 10219 -> {
                    return Single.error(PaymentInvalidAccountException)
                }
                error == 10220 -> {
                    return Single.error(PaymentLockedAccountException)
                }
                error == 10227 -> {
                    return Single.error(PaymentExpiredTokenException)
                }
                error == 10233 -> {
                    return Single.error(PaymentLockedCardException)
                }
                error == 10234 -> {
                    return Single.error(PaymentCardNotRegisteredException)
                }
                error == 10235 -> {
                    return Single.error(PaymentLimitedPaymentException)
                }
                error == 10236 -> {
                    return Single.error(BankOtpInvalidException)
                }
                error == 10240 -> {
                    return Single.error(PaymentMoneyNotEnoughException)
                }
                error == 10241 -> {
                    return Single.error(PaymentInvalidCardInfoException)
                }
                // Limit codes build their message on the client from the payload's limit fields.
                // Device variants fill the string with the formatted limit and time window. Card
                // variants also put the normalized card number first.
                error == 10245 -> {
                    return Single.error(
                        PaymentDeviceOutOfLimitException(
                            resources.getString(
                                R.string.text_payment_device_out_limit,
                                formatTransactionLimit(resources, data),
                                formatTimeLimit(resources, data)
                            )
                        )
                    )
                }
                error == 10246 -> {
                    // Same null-card fallback as for 10218. Here the card is needed only for its
                    // number in the message.
                    val card = cardInfo ?: return Single.error(
                        CommonException(
                            response.code,
                            response.message ?: ""
                        )
                    )
                    return Single.error(
                        PaymentCardOutOfLimitException(
                            resources.getString(
                                R.string.text_payment_card_out_limit,
                                formatCardNumber(card),
                                formatTransactionLimit(resources, data),
                                formatTimeLimit(resources, data)
                            )
                        )
                    )
                }
                error == 10247 -> {
                    val card = cardInfo ?: return Single.error(
                        CommonException(
                            response.code,
                            response.message ?: ""
                        )
                    )
                    return Single.error(
                        PaymentCardOutOfLimitAppException(
                            resources.getString(
                                R.string.text_payment_card_out_limit_app,
                                formatCardNumber(card),
                                formatTransactionLimit(resources, data),
                                formatTimeLimit(resources, data)
                            )
                        )
                    )
                }
                // Uses the same argument order as the device limit above (limit first, then time
                // window), but with the app-level string resource.
                error == 10248 -> {
                    return Single.error(
                        PaymentDeviceOutOfLimitAppException(
                            resources.getString(
                                R.string.text_payment_device_out_limit_app,
                                formatTransactionLimit(resources, data),
                                formatTimeLimit(resources, data)
                            )
                        )
                    )
                }
                error == 10249 -> {
                    val card = cardInfo ?: return Single.error(
                        CommonException(
                            response.code,
                            response.message ?: ""
                        )
                    )
                    return Single.error(
                        PaymentCardTranstypeOutOfLimitException(
                            resources.getString(
                                R.string.text_payment_card_transtype_out_limit,
                                formatCardNumber(card),
                                formatTransactionLimit(resources, data),
                                formatTimeLimit(resources, data)
                            )
                        )
                    )
                }
                error == 10250 -> {
                    return Single.error(
                        PaymentDeviceTranstypeOutOfLimitException(
                            resources.getString(
                                R.string.text_payment_device_transtype_out_limit,
                                formatTransactionLimit(resources, data),
                                formatTimeLimit(resources, data)
                            )
                        )
                    )
                }
                else -> {
                    // Any retryable code not listed falls back to the generic exception carrying
                    // the server message. This includes numbers between listed ones, such as
                    // 10214.
                    return Single.error(
                        CommonException(
                            response.code,
                            response.message ?: ""
                        )
                    )
                }
            }
        } else {
            // Responses that cannot be retried end the payment flow
            return Single.error(
                MustFinishException(
                    error,
                    (data?.groupType ?: GroupType.UNKNOWN),
                    ResponseObject(
                        error,
                        ResponseData.create(
                            data?.tokenizationInfo?.authToken,
                            null,
                            data?.customerEmail,
                            data?.orderId,
                            data?.orderXML,
                            null,
                            data?.paymentFee ?: 0.0,
                            data?.totalAmount ?: 0.0
                        ),
                        response.message
                    )
                )
            )
        }
    }

    /**
     * Copies the response message into the payload's paymentMessage before emitting it, so
     * subscribers get the text without the wrapper. This changes the payload object itself rather
     * than a copy made here.
     */
    override fun handleSuccess(response: WellarenResponse<PaymentResponse>): Single<PaymentResponse> {
        response.data?.paymentMessage = response.message
        return Single.just(response.data)
    }

    /**
     * Delegates to UiUtils.formatDays with the payload's timeLimit. The result is the last format
     * argument of every limit message above.
     */
    private fun formatTimeLimit(resources: Resources, data: PaymentResponse): String {
        return UiUtils.formatDays(resources, data.timeLimit)
    }

    /**
     * A transaction count limit takes precedence over a money limit. With numberOfTransactionLimit
     * 3, the plural resource gets quantity 3 to pick its form and 3 again as its format argument.
     * A value of 0 means there is no count limit, so moneyLimit is formatted as currency instead.
     */
    private fun formatTransactionLimit(resources: Resources, data: PaymentResponse): String {
        return if (data.numberOfTransactionLimit != 0) {
            resources.getQuantityString(
                R.plurals.py_var_transaction,
                data.numberOfTransactionLimit,
                data.numberOfTransactionLimit
            )
        } else {
            CurrencyUtils.format(resources, data.moneyLimit)
        }
    }

    /**
     * A null card or null card number is normalized from an empty string instead of failing.
     */
    private fun formatCardNumber(card: CardInfo?): String {
        return CardValidator.normalizeCardNumber(card?.cardNumber ?: "")
    }
}
