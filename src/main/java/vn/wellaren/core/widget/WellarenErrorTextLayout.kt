/*
 * Vertical LinearLayout that puts a single-line error text view under the one child inflated from
 * XML. Construction first reads the font, text, color and size from XML attributes, then builds
 * the error view with those values. A text watcher on the error view shows it for non-blank text
 * and hides it otherwise, so showError and hideError only set text and never touch visibility.
 * onFinishInflate attaches the error view after the inflated child, so it always sits last in the
 * column.
 */
package vn.wellaren.core.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.FontRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import vn.wellaren.core.R
import vn.wellaren.core.util.dpToPx

internal class WellarenErrorTextLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * These defaults hold until processAttributes overwrites them. The setters are private, so
     * callers change the look through the setError* methods instead.
     */
    var errorFont: Int = R.font.py_roboto_regular
        private set
    var errorText: String? = null
        private set
    var errorTextColor: Int = Color.RED
        private set
    /**
     * Stored in pixels, because it is later applied with COMPLEX_UNIT_PX.
     */
    var errorTextSize = dpToPx(12f)
        private set

    val error: WellarenTextView

    init {
        // Must run before the error view is built, because that view reads errorTextSize.
        processAttributes(context, attrs)
        orientation = LinearLayout.VERTICAL
        isFocusable = false
        isFocusableInTouchMode = true
        setPadding(0, 0, 0, 0)

        error = WellarenTextView(context).apply {
            // The watcher is attached before any text is set, so the first showError or hideError
            // below already decides visibility.
            registerOnErrorChangedListener(this)
            setSingleLine()
            setTextSize(TypedValue.COMPLEX_UNIT_PX, errorTextSize)
            maxLines = 1
            visibility = GONE
        }

        // Font loading is skipped in the layout editor preview, where isInEditMode is true.
        errorFont.apply { if (!isInEditMode) setErrorFont(this) }

        if (errorText.isNullOrEmpty()) hideError() else showError(errorText)
        setErrorColor(errorTextColor)
        setErrorGravity(Gravity.START or Gravity.CENTER_VERTICAL)
    }

    private fun processAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.WellarenErrorTextLayout)

        val outValue = TypedValue()
        // getValue returns false when the attribute is absent, and the bundled regular font is
        // then used.
        errorFont = if (typedArray.getValue(R.styleable.WellarenErrorTextLayout_py_errorFont, outValue)) {
            outValue.resourceId
        } else R.font.py_roboto_regular
        errorText = typedArray.getString(R.styleable.WellarenErrorTextLayout_py_errorText)
        errorTextColor = typedArray.getColor(R.styleable.WellarenErrorTextLayout_py_errorTextColor, Color.RED)
        // The default is the current pixel size truncated to Int. getDimensionPixelSize returns a
        // rounded integer, which is converted back to Float.
        errorTextSize =
            typedArray.getDimensionPixelSize(R.styleable.WellarenErrorTextLayout_py_errorTextSize, errorTextSize.toInt())
                .toFloat()
        typedArray.recycle()
    }

    private fun registerOnErrorChangedListener(textView: AppCompatTextView) {
        textView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = Unit
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Whitespace-only text counts as empty. For example, "  " trims to "", so the view
                // becomes GONE.
                val visible = !s.isNullOrEmpty() && s.trim().isNotEmpty()
                textView.visibility = if (visible) View.VISIBLE else View.GONE
            }
        })
    }

    override fun getChildCount(): Int {
        // The error view counts as a child, so one XML child plus the error view is the limit. A
        // third child throws whenever the count is queried, including during layout.
        if (super.getChildCount() > 2)
            throw IllegalStateException("Error text widget can contain one child view in layout.")
        return super.getChildCount()
    }

    fun hideError() = error.setText(null)

    /**
     * onFinishInflate runs only for XML inflation. A layout built purely in code never gets the
     * error view attached.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        val verticalPaddingPx = dpToPx(2f).toInt()
        val horizontalPaddingPx = dpToPx(10f).toInt()

        addView(error, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ))
        error.setPadding(
            horizontalPaddingPx,
            verticalPaddingPx,
            horizontalPaddingPx,
            verticalPaddingPx
        )
    }

    fun setErrorColor(@ColorInt color: Int) = error.setTextColor(color)

    fun setErrorColorRes(@ColorRes colorRes: Int) = setErrorColor(ContextCompat.getColor(context, colorRes))

    fun setErrorFont(@FontRes fontRes: Int) {
        // If the font cannot be resolved, getFont returns null and the typeface stays unchanged.
        ResourcesCompat.getFont(context, fontRes)?.let(::setErrorFont)
    }

    fun setErrorFont(typeface: Typeface) = error.setTypeface(typeface)

    fun setErrorGravity(gravity: Int) = error.setGravity(gravity)

    /**
     * setTextSize(Float) uses SP units, unlike the pixel size applied at construction.
     */
    fun setErrorTextSize(sizeSP: Float) = error.setTextSize(sizeSP)

    fun showError(@StringRes strRes: Int) = error.setText(strRes)

    fun showError(str: String?) = error.setText(str)
}
