/*
 * Builds a non-cancelable alert that shows either one button or a pair of buttons, all set up
 * through the nested Builder. The Builder only stores texts, listeners and the mode. create()
 * constructs the dialog, whose init sets the layout, then calls one of two initDialog overloads.
 * Each overload shows the right button area, fills in the texts, wires each click to dismiss the
 * dialog and then run its callback, and sizes the window to a share of the screen width. The view
 * properties look views up in that layout, so setContentView must run before any of them is read.
 */
package vn.wellaren.core.widget

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import vn.wellaren.core.R

class WellarenAlertDialog(context: Context) : Dialog(context) {

    /**
     * Each read calls findViewById again rather than caching the view, so it only works once the
     * layout from init is in place.
     */
    private val tvTitle: WellarenTextView
        get() = findViewById(R.id.tv_title)

    private val tvMessage: WellarenTextView
        get() = findViewById(R.id.tv_message)

    private val btnPositive: WellarenButton
        get() = findViewById(R.id.btn_positive)

    private val btnNegative: WellarenButton
        get() = findViewById(R.id.btn_negative)

    private val btnSingle: WellarenButton
        get() = findViewById(R.id.btn_single)

    private val layoutTwoOption: LinearLayout
        get() = findViewById(R.id.layout_two_option)

    init {
        // This runs during construction, before create() calls initDialog, so the view getters can
        // already find their views.
        setContentView(R.layout.py_layout_dialog)
    }

    private fun initDialog(
        title: CharSequence?,
        message: CharSequence?,
        positiveButtonTitle: CharSequence,
        negativeButtonTitle: CharSequence,
        positiveCallback: ((dialog: Dialog) -> Unit)?,
        negativeCallback: ((dialog: Dialog) -> Unit)?
    ) {
        // true shows the two-button row and hides the single button.
        initView(true)

        // Back presses and outside touches are both blocked, so only the button handlers below can
        // close the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        tvTitle.text = title
        tvMessage.text = message

        btnPositive.text = positiveButtonTitle
        btnNegative.text = negativeButtonTitle

        // dismiss() runs before the callback, and the callback receives this same dialog. With a
        // null callback the click only dismisses.
        btnPositive.setOnClickListener {
            dismiss()
            positiveCallback?.invoke(this)
        }
        btnNegative.setOnClickListener {
            dismiss()
            negativeCallback?.invoke(this)
        }
        // requireNotNull throws IllegalArgumentException if the dialog has no window.
        val wid: Int = getScreenWidth(requireNotNull(window))
        // For example, a screen 1080 px wide gives (1080 * 0.85).toInt() = 918 px.
        val dia_width: Int = (wid * 0.85).toInt()

        // Swapping in a transparent window background leaves only the inflated layout visible.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setLayout(dia_width, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    private fun initDialog(
        title: CharSequence?,
        message: CharSequence?,
        buttonTitle: CharSequence,
        callback: ((dialog: Dialog) -> Unit)?
    ) {
        initView(false)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        tvTitle.text = title
        tvMessage.text = message
        btnSingle.text = buttonTitle
        btnSingle.setOnClickListener {
            dismiss()
            callback?.invoke(this)
        }
        val wid: Int = getScreenWidth(requireNotNull(window))
        // The single-button form uses a narrower share: 1080 px gives 864 px.
        val dia_width: Int = (wid * 0.8).toInt()
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setLayout(dia_width, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Exactly one of the two button areas is visible after this call.
     */
    private fun initView(doubleMode: Boolean) {
        if (doubleMode) {
            btnSingle.visibility = View.GONE
            layoutTwoOption.visibility = View.VISIBLE
        } else {
            btnSingle.visibility = View.VISIBLE
            layoutTwoOption.visibility = View.GONE
        }
    }

    /**
     * The width comes from getMetrics, which can leave out system decor, unlike the getRealMetrics
     * call in WellarenDialog.
     */
    public fun getScreenWidth(window:Window):Int {
        val width= DisplayMetrics()
        window.windowManager.defaultDisplay.getMetrics(width)
        return width.widthPixels
    }

    /**
     * Every field has a default, so create() works with no setters called. With confirmMode left
     * false, create() uses the single-button form. Each setter returns this so calls can be
     * chained.
     */
    class Builder(val context: Context) {

        var alertTitle: CharSequence? = null
        var alertMessage: CharSequence? = null

        var confirmMode: Boolean = false

        /**
         * Only the positive and negative titles or only the single title are used, depending on
         * confirmMode at the time of create().
         */
        var positiveButtonTitle: CharSequence = "Ok"
        var positiveButtonListener: ((dialog: Dialog) -> Unit)? = null

        var negativeButtonTitle: CharSequence = "Cancel"
        var negativeButtonListener: ((dialog: Dialog) -> Unit)? = null

        var singleButtonTitle: CharSequence = "OK"
        var singleButtonListener: ((dialog: Dialog) -> Unit)? = null

        fun setConfirmMode(isTrue: Boolean): Builder {
            confirmMode = isTrue
            return this
        }

        fun setPositiveButtonListener(listener: ((dialog: Dialog) -> Unit)?): Builder {
            positiveButtonListener = listener
            return this
        }

        fun setNegativeButtonListener(listener: ((dialog: Dialog) -> Unit)?): Builder {
            negativeButtonListener = listener
            return this
        }

        fun setSingleButtonListener(listener: ((dialog: Dialog) -> Unit)?): Builder {
            singleButtonListener = listener
            return this
        }

        fun setTitle(title: CharSequence): Builder {
            this.alertTitle = title
            return this
        }

        /**
         * The resource is resolved right away through the builder's context. Context.getString
         * throws Resources.NotFoundException for an unknown id.
         */
        fun setTitle(title: Int): Builder {
            return setTitle(context.getString(title))
        }

        fun setMessage(message: CharSequence): Builder {
            this.alertMessage = message
            return this
        }

        fun setMessage(message: Int): Builder {
            return setMessage(context.getString(message))
        }

        fun setPositiveButtonTitle(title: CharSequence): Builder {
            this.positiveButtonTitle = title
            return this
        }

        fun setPositiveButtonTitle(title: Int): Builder {
            return setPositiveButtonTitle(context.getString(title))
        }

        fun setNegativeButtonTitle(title: CharSequence): Builder {
            this.negativeButtonTitle = title
            return this
        }

        fun setNegativeButtonTitle(title: Int): Builder {
            return setNegativeButtonTitle(context.getString(title))
        }

        fun setSingleButtonTitle(title: CharSequence): Builder {
            this.singleButtonTitle = title
            return this
        }

        fun setSingleButtonTitle(title: Int): Builder {
            return setSingleButtonTitle(context.getString(title))
        }

        /**
         * Each call builds a new dialog from the current field values and does not show it. If the
         * title or message is still null, that text view shows empty text.
         */
        fun create(): WellarenAlertDialog {
            return WellarenAlertDialog(context).apply {
                if (confirmMode) {
                    initDialog(
                        alertTitle, alertMessage,
                        positiveButtonTitle, negativeButtonTitle,
                        positiveButtonListener,
                        negativeButtonListener
                    )
                } else {
                    initDialog(
                        alertTitle, alertMessage,
                        singleButtonTitle,
                        singleButtonListener
                    )
                }
            }
        }
    }

}
