/*
 * Shows a confirmation dialog from a layout with a confirm button and a close button: confirm runs
 * the supplied action and then dismisses, and close only dismisses. One Dialog instance is created
 * lazily and shared. onCreate makes it non-cancelable, onCreateDialog hands it to the framework,
 * and onStart sizes its window.
 */
package app.payment.result2

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.paymentsdk.R

/** The default action gives the no-argument constructor the system uses to recreate the dialog. */
internal class ConfirmDialogFragment(private val onConfirm: () -> Unit = {}) : DialogFragment() {
    private val marginRes: Int = R.dimen.py_spacingLarge4x
    // The dialog's back handler reads this flag. onCreate sets it to false, so after creation the
    // back key never dismisses the dialog.
    private var backDismissEnabled: Boolean = true
    private var dialog: Dialog? = null

    // Builds the Dialog with the fragment's theme on the first call, and returns that same
    // instance on later calls until onDestroy clears it.
    private fun ensureDialog(): Dialog? {
        if (dialog == null) {
            dialog = object : Dialog(requireActivity(), theme) {
                override fun onBackPressed() {
                    if (backDismissEnabled) this@ConfirmDialogFragment.dismiss()
                }
            }
        }
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ensureDialog()?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        backDismissEnabled = false
    }

    // Returns the shared instance so the non-cancelable settings from onCreate apply to the dialog
    // that is shown. The framework default is used only if ensureDialog returns null.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        ensureDialog() ?: super.onCreateDialog(savedInstanceState)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.dialog_pay_transfer_confirm, container, false).apply {
            // The button fields are assigned here so that onViewCreated, which runs later, can
            // attach their listeners.
            positive = findViewById(R.id.tv_confirm)
            negative = findViewById(R.id.tv_close)
        }

    override fun onDestroy() {
        super.onDestroy()
        dialog = null
    }

    override fun onStart() {
        super.onStart()
        ensureDialog()?.window?.apply {
            setGravity(Gravity.CENTER)
            // The transparent inset leaves a margin of marginRes size around the full-width
            // window.
            var inset = context.resources.getDimensionPixelOffset(marginRes)
            setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), inset))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private lateinit var positive: WellarenTextView
    private lateinit var negative: WellarenTextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        positive.setOnClickListener {
            onConfirm.invoke()
            dismiss()
        }
        negative.setOnClickListener {
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
