package vn.wellaren.paymentsdk.data.model

/**
 * How the bank's authentication step is shown in the web view, and the enroll code that asked for
 * it ([code], sent back as AuthenticationInfo.AppAuthType when the step is validated).
 *
 * The declaration order matters: AuthenticationFragment and PaymentWebViewClient branch on the
 * ordinal.
 */
enum class AuthenticationType(val code: Int) {
    /** 0: the bank's form HTML is loaded with its cookie; the result page's HTML is captured. */
    THREE_DOMAINS(9028),

    /** 1: the form data is posted to the cookie URL (OTP on a posted form). */
    POST_FORM(9033),

    /** 2: the authentication URL is opened; any trusted page ends the step. */
    WEB_OTP(9027),

    /** 3: the form data is posted to the authentication URL with the access token. */
    POST_FORM_BY_ACCESS_TOKEN(9036),

    /** 4: as [POST_FORM_BY_ACCESS_TOKEN], in a card sized by the secure info's width and height. */
    POST_FORM_BY_ACCESS_TOKEN_DIALOG(9036),

    /** 5: device data is collected in a hidden web view. */
    COLLECT_DATA(9035)
}
