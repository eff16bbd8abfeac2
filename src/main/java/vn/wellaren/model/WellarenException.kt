/*
 * An IOException that carries a code, a message and a string resource id, plus an extension that
 * turns any Throwable into text to display.
 */
package vn.wellaren.model

import android.content.Context

import java.io.IOException

import vn.wellaren.core.R

open class WellarenException(
    val code: Int = -1,
    override val message: String = "",
    val messageResId: Int = -1
) : IOException() {

    companion object {
        /**
         * Prefers a non-empty message, then a non-zero resource id, then the default string; the
         * default id of -1 is non-zero, so getString fails and the catch returns the default.
         */
        fun Throwable.getMessage(context: Context): String {
            return try {
                if (this is WellarenException) when {
                    message.isNotEmpty() -> message
                    messageResId != 0 ->
                        context.getString(messageResId)
                    else ->
                        context.getString(R.string.py_text_message_error_default)
                } else when {
                    message != null ->
                        message!!
                    else
                    ->
                        context.getString(R.string.py_text_message_error_default)
                }
            } catch (exception: Exception) {
                context.getString(R.string.py_text_message_error_default)
            }
        }
    }
}
