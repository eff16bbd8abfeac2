/*
 * Bundles the payment repository, transaction type, image service and payment option that
 * QrSelectPresenter uses as its interactor.
 */
package app.payment.qrselect

import app.payment.api.PaymentRepository
import vn.wellaren.core.service.ImageService
import vn.wellaren.paymentsdk.data.model.PaymentOption
import vn.wellaren.paymentsdk.data.model.SDKTransactionType

class QrSelectDeps(val paymentRepo: PaymentRepository, val transactionType: SDKTransactionType, val imageService: ImageService, val paymentOption: PaymentOption)
