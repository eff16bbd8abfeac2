/*
 * Exposes the card payment presenter, which InstallmentModule builds lazily.
 */
package app.payment.card

interface InstallmentComponent {

    val presenter: CardPaymentPresenter
}
