/*
 * When invoked with a shown dialog, pushes its fixed (position, item) pair to the dialog's
 * tokenLongClickSubject; the Dialog argument is not used.
 */
package app.payment.ui.method

import android.app.Dialog
import vn.wellaren.paymentsdk.data.model.SelectPaymentMethodItem
import vn.wellaren.paymentsdk.ui.select.SelectPaymentMethodDialog

class SelectionNotifier(private val dialog: SelectPaymentMethodDialog,
                        private val pair: Pair<Int, SelectPaymentMethodItem>): Function1<Dialog, Unit> {
    override fun invoke(shownDialog: Dialog) {
        dialog.tokenLongClickSubject.onNext(pair)
    }

}
