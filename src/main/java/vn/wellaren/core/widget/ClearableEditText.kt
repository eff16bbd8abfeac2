/*
 * Extends WellarenEditText with a right-side clear icon and an optional input mask. Focus changes,
 * text changes and restored state all decide visibility through showClearIcon, which sets the
 * right compound drawable and records isClearIconShown; touch handling reads that flag to treat
 * taps in the right padding as a clear action. A TextWatcher attached at construction formats
 * input through a MaskFormatter built from getMaskPattern, stores the formatted text in result,
 * and undoes edits made away from the end of the text. Subclasses supply mask, input type and
 * fallback hint by overriding the three open getters.
 */
package vn.wellaren.core.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.TextAppearanceSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import java.text.ParseException

import vn.wellaren.core.R

/**
 * Use this EditText to show/hide clear button
 */

open class ClearableEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : WellarenEditText(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Used by showClearIcon only when no clearIconDrawable came from the attributes.
         */
        @JvmField
        @DrawableRes
        val DEFAULT_CLEAR_ICON_RES_ID = R.drawable.py_icon_close_wrapped

    }
    /**
     * set this to true if you want this EditText always show clear button (ignore focus state)
     */
    private var isAlwaysShowClearIcon: Boolean = false

    /**
     * store status: is this EditText showing clear button?
     */
    private var isClearIconShown: Boolean = false

    /**
     * Only read in onFocusChanged when isAlwaysShowClearIcon is false; onTextChanged shows the
     * icon for any focused non-empty text regardless of this flag.
     */
    var clearIconDrawWhenFocused = true


    /**
     * custom drawable from outside. In this case, [DEFAULT_CLEAR_ICON_RES_ID] is useless
     */
    private var clearIconDrawable: Drawable? = null

    /**
     * Last text the watcher wrote after a successful mask format; it stays empty until then, and
     * while it is empty edits anywhere in the text are allowed.
     */
    private var result: String = ""
    /**
     * Built on first formatting, so getMaskPattern is read once at that point and later changes to
     * its value are not picked up.
     */
    private val formatter: MaskFormatter by lazy {
        MaskFormatter(getMaskPattern())
            .apply {
                setValueContainsLiteralCharacters(false)
                // Character code 1 is the placeholder the watcher searches for to find where the
                // entered input stops.
                setPlaceholderCharacter(1.toChar())
            }
    }

    init {
        init(attrs, defStyleAttr)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // Load attributes
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.ClearableEditText, defStyle, 0
        )

        isAlwaysShowClearIcon =
            a.getBoolean(R.styleable.ClearableEditText_py_isAlwaysShowCleanIcon, false)
        // The drawable is only set when the attribute is present, leaving null to mean the default
        // resource.
        if (a.hasValue(R.styleable.ClearableEditText_py_clearIconDrawable)) {
            clearIconDrawable = a.getDrawable(R.styleable.ClearableEditText_py_clearIconDrawable)
            // Registering this view as callback lets the drawable's invalidations redraw the view.
            clearIconDrawable?.callback = this
        }

        clearIconDrawWhenFocused =
            a.getBoolean(R.styleable.ClearableEditText_py_clearIconDrawWhenFocused, true)
        // -1 is the sentinel for keeping the input type that XML and the style already applied.
        val inputType = getCustomInputType()
        if (inputType != -1)
            this.inputType = inputType
        // A hint set in XML wins; getCustomHint only supplies one when none exists, and an empty
        // result leaves the hint unstyled.
        val currentHint: CharSequence = hint ?: getCustomHint()
        if (currentHint.isNotEmpty()) {
            // Three spans over the whole hint apply the italic text appearance, the style of the
            // py_roboto_italic font, and the light color.
            val newHint = SpannableString(currentHint)
            // font
            newHint.setSpan(
                TextAppearanceSpan(context, R.style.PYTextItalicStyle_Text14),
                0, currentHint.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            //style
            newHint.setSpan(
                StyleSpan(ResourcesCompat.getFont(context, R.font.py_roboto_italic)?.style!!),
                0, currentHint.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            //color
            newHint.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.py_colorLight)),
                0, currentHint.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            hint = newHint
        }
        // Every attribute read has to happen before the typed array is recycled here.
        a.recycle()
        addTextChangedListener(MyTextWatcher(this))

    }

    /**
     * Example: width 300 and compoundPaddingRight 48 make any x from 252 up count as a tap on the
     * icon. While the icon is hidden the check returns false, so the padding acts as normal text
     * area.
     */
    private fun isClearIconTouched(event: MotionEvent): Boolean {

        if (!isClearIconShown)
            return false
        return event.x.toInt() >= width - compoundPaddingRight
    }


    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        // In always-show mode focus is ignored and only emptiness decides.
        if (isAlwaysShowClearIcon) {
            showClearIcon(!(text == null || text!!.isEmpty()))
        } else {
            if (focused) {
                // While focused, the icon shows only when clearIconDrawWhenFocused is set and the
                // text is not empty.
                showClearIcon(clearIconDrawWhenFocused && !TextUtils.isEmpty(text.toString()))
            } else
                showClearIcon(false)
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // States that were not wrapped go straight to super, leaving the icon as the current text
        // and focus set it.
        if (state !is ClearIconSavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)
        isClearIconShown = state.isClearIconShown
        showClearIcon(isClearIconShown)
    }

    override fun onSaveInstanceState(): Parcelable? {
        // The parent state is wrapped only while the icon is shown; otherwise it is returned
        // unchanged and restore skips the icon step.
        val superState = super.onSaveInstanceState()
        // check if icon is shown (save this state)

        return if (isClearIconShown) ClearIconSavedState(superState, true) else superState
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Clearing fires the watcher with empty text; because super is not called, the base editor
        // never handles this touch.
        if (isClearIconTouched(event)) {
            val text = text
            text?.clear()
            event.action = MotionEvent.ACTION_CANCEL
            showClearIcon(false)
            return false
        }
        return super.onTouchEvent(event)
    }

    /**
     * show/hide clear button
     *
     * @param show set true if you want to show clear icon
     */
    fun showClearIcon(show: Boolean) {
        // Showing replaces all four compound drawables, so anything set at left, top or bottom is
        // cleared; hiding below removes all four as well.
        if (show) {
            if (clearIconDrawable != null) {
                setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    clearIconDrawable,
                    null
                )
            } else {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, DEFAULT_CLEAR_ICON_RES_ID, 0)
            }
        } else {
            setCompoundDrawables(null, null, null, null)
        }
        // update individual icon state:
        isClearIconShown = show
    }

    inner class MyTextWatcher(val edt: ClearableEditText) : TextWatcher {

        /**
         * Caret end captured before each change, used to put the caret back when an edit is
         * undone.
         */
        private var preSelectionIndex: Int = 0
        /**
         * True when the pending change covers the whole old text from index 0, for example setText
         * over "12" gives start 0 and count 2.
         */
        private var replacesAll = false
        override fun afterTextChanged(s: Editable?) {

            // When the caret is not at the end of the text, the edit is undone: the last formatted
            // result is restored with the listener detached, so this watcher does not run again,
            // and the caret returns to where it was before the change. A change that replaces the
            // whole text, as setText does, is new input and is kept.
            if (edt.result.isNotEmpty() && !replacesAll && edt.selectionEnd != edt.text.toString().length) {
                edt.removeTextChangedListener(this)
                edt.setText(edt.result)
                edt.setSelection(preSelectionIndex)
                edt.addTextChangedListener(this)
                return
            }
            // Without a mask pattern the text stays as typed and result stays empty.
            val mask = edt.getMaskPattern()
            if (mask.isEmpty()) {
                return
            }
            val text = s.toString()
            // Writing the formatted value back through s.replace calls this watcher again; this
            // check ends that second pass.
            if (text == edt.result) {
                return
            }
            var newStressedString: String = text
            try {
                newStressedString = formatter.valueToString(text) ?: ""
                try {
                    // Keeps the part before the first placeholder, then drops trailing characters
                    // equal to the mask character at the same index. Example: mask "##/##" and
                    // formatted "12/" plus two placeholders cut to "12/", then '/' matches mask[2]
                    // and is dropped, and '2' against '#' stops the loop, giving "12". If no
                    // placeholder is found or the text shrinks to nothing, the index access throws
                    // and the catch keeps the string as it is at that point.
                    val inx = newStressedString.indexOf((1).toChar())
                    newStressedString = newStressedString.substring(0, inx)
                    while (newStressedString[newStressedString.length - 1] == mask[newStressedString.length - 1]) {
                        newStressedString =
                            newStressedString.substring(0, newStressedString.length - 1)
                    }
                } catch (e: Exception) {
                }
                // result is set before the replace so the re-entrant call sees equal text and
                // returns.
                edt.result = newStressedString
                s?.replace(0, s.length, edt.result)
            } catch (e: ParseException) {
                // newStressedString still holds the raw text here, since formatting threw before
                // assignment; the character at the error offset is removed and the shorter text is
                // written back, which runs the watcher again, while result is left as it was.
                val position = e.errorOffset
                    newStressedString = newStressedString.substring(
                        0,
                        position
                    ) + newStressedString.substring(position + 1)
                s?.replace(0, s.length, newStressedString)
            }

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            // Read before the edit so the caret position survives an undone change.
            preSelectionIndex = edt.selectionEnd
            replacesAll = start == 0 && count == s?.length

        }

        /**
         * The icon follows emptiness only while focused, independent of the always-show and
         * draw-when-focused settings.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (edt.hasFocus())  {
                edt.showClearIcon(!TextUtils.isEmpty(s))
            }
            else edt.showClearIcon(false)
        }

    }

    /**
     * Custom InputType of EditText when this is a subclass of ClearableEditText
     */
    open fun getCustomInputType(): Int = -1
    /**
     * Used only when no hint was set; an empty value means no hint styling.
     */
    open fun getCustomHint(): String = ""
    /**
     * An empty value disables masking in the watcher.
     */
    open fun getMaskPattern(): String = ""

    /**
     * this class handles [isClearIconShown] state
     */
    class ClearIconSavedState : View.BaseSavedState {
        /**
         * state that store current icon state to restore later
         */
        val isClearIconShown: Boolean

        constructor(source: Parcel) : super(source) {
            // Reads the flag as one byte, in the same order writeToParcel writes it after the
            // parent state.
            isClearIconShown = source.readByte() != 0.toByte()
        }

        constructor(superState: Parcelable?, isClearDisplayed: Boolean) : super(superState) {
            isClearIconShown = isClearDisplayed
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeByte(if (isClearIconShown) 1.toByte() else 0.toByte())
        }

        companion object {

            /**
             * Parcelable requires this static field so the state can be rebuilt from a parcel.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<ClearIconSavedState> =
                object : Parcelable.Creator<ClearIconSavedState> {
                    override fun createFromParcel(source: Parcel): ClearIconSavedState {
                        return ClearIconSavedState(source)
                    }

                    override fun newArray(size: Int): Array<ClearIconSavedState?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }
}
