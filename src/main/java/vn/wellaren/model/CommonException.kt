/*
 * A WellarenException whose message resource defaults to the generic error string.
 */
package vn.wellaren.model

import vn.wellaren.core.R

class CommonException(
    code: Int = -1,
    message: String = "",
    messageResId: Int = R.string.py_text_message_error_default
) : WellarenException(code, message, messageResId)
