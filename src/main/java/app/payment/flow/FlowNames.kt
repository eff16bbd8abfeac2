package app.payment.flow

/**
 * The flow carriers under the names the navigator and the screens import.
 */
typealias PaymentInfo = InputPaymentInfo

typealias PaymentRequest = Finish

typealias PaymentResult = Result

typealias PaymentOptionWrapper = SelectPaymentMethod
