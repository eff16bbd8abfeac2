/*
 * Makes an edit text that can apply a text color from a styled attribute. It clears focus when the
 * keyboard's Done action fires or when back is released while the input method is showing.
 */
package vn.wellaren.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import vn.wellaren.core.R

open class WellarenEditText : AppCompatEditText {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        android.R.attr.editTextStyle
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        context.obtainStyledAttributes(attrs, R.styleable.WellarenEditText).apply {
            // -1 marks the attribute as absent, in which case the theme's text color stays.
            val textColorId = getInt(R.styleable.WellarenEditText_py_textColor, -1)
            recycle()
            if (textColorId != -1) {
                setTextColor(
                    ColorTextUtils.getColor(
                        context,
                        textColorId
                    )
                )
            }
        }

        // Returning false leaves the action unconsumed, so the default Done handling still runs
        // after the focus is cleared.
        setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                clearFocus()
            }
            false
        }
    }


    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Checking for ACTION_UP means focus is cleared once per back press. The event still goes
        // on to super so the normal back handling proceeds.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            clearFocus()
        }
        return super.onKeyPreIme(keyCode, event)
    }

}
