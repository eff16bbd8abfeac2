/*
 * Dialog callback that ignores its dialog and shows the save-failure toast.
 */
package app.payment.result2

import android.app.Dialog

class PermissionDenyListener(private val action: SaveFailureAction) : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        action.showSaveFailedToast()
    }
}
