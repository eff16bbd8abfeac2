/*
 * Empty class the presenter takes as a dependency; it declares no members.
 */
package app.payment.result

internal class PaymentResultInteractor
