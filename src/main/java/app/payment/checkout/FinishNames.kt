package app.payment.checkout

import app.payment.flow.Finish

/**
 * The names the confirm screen and its presenter use for the parts of a [Finish] request.
 */
internal val Finish.paymentMethod get() = method

internal val Finish.preOrder get() = preOrderResponse

internal val Finish.orderResponse get() = preOrderResponse

internal val Finish.customerContact get() = contactInfo
