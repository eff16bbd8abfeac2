/*
 * Wraps a PaymentRepository so the fragment can hand it to CustomerInfoPresenterImpl.
 */
package app.payment.customerinfo

import app.payment.api.PaymentRepository

class RepoHolder(val repo: PaymentRepository)
