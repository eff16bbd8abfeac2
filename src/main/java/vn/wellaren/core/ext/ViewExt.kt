/*
 * Offers null-tolerant helpers for views and input fields. Most of them write focus, error text,
 * bitmap, tag, text or visibility only when the new value differs from the current one, so
 * repeated calls make no redundant assignments.
 */
package vn.wellaren.core.ext

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.textfield.TextInputLayout

import vn.wellaren.core.widget.WellarenImageView

fun View.removeFocus() {
    clearFocus()
    isFocusable = false
    isFocusableInTouchMode = true
}

fun TextInputLayout?.hideError() {
    if (this != null) {
        if (isErrorEnabled) {
            isErrorEnabled = false
        }
    }
}

/**
 * Does nothing for an empty message. It also leaves the layout alone when the shown error already
 * matches, ignoring case.
 */
fun TextInputLayout?.showError(error: String?) {
    if (error.isNullOrEmpty()) {
        return
    }

    if (this == null || isErrorEnabled) {
        if (this?.error?.toString().equals(error, true)) {
            return
        }
    }

    this?.isErrorEnabled = true

    if (this != null && !this.error?.toString().equals(error, true)) {
        this.error = error
    }
}

/**
 * sameAs compares the bitmaps' pixels, so a new bitmap object with equal pixels is not set again.
 */
fun WellarenImageView.setBitmapIfNotSame(newBitmap: Bitmap?) {
    val currentBitmap = (drawable as? BitmapDrawable)?.bitmap
    if (currentBitmap == null || !currentBitmap.sameAs(newBitmap)) {
        setImageBitmap(newBitmap)
    }
}

fun View?.tagStringExtra(tag: String?) {
    if (tag.isNullOrEmpty()) {
        return
    }

    val currentTag = this?.tag as? String
    // The tag is replaced only when it is missing or differs, ignoring case.
    if (currentTag.isNullOrEmpty() || !currentTag.equals(tag, true)) {
        this?.tag = tag
    }
}

fun AppCompatTextView?.textIfEmpty(message: String = "") {
    // Text of only whitespace counts as empty. On a null view this reads "null", so nothing is
    // set.
    if (this?.text.toString().trim().isEmpty()) {
        this?.text = message
    }
}

fun View.visible() {
    if (visibility != View.VISIBLE) {
        visibility = View.VISIBLE
    }
}

fun View.gone() {
    if (visibility != View.GONE) {
        visibility = View.GONE
    }
}

fun View.invisible() {
    if (visibility != View.INVISIBLE) {
        visibility = View.INVISIBLE
    }
}
