package app.payment.card.validation

import app.card.state.PaymentAction
import app.card.state.PaymentCard
import app.core.mvi.Store

/**
 * The names under which CardFormPresenter hands itself to its request mappers
 * (CardHolderNameRequest, StateToObservableMapper, IssueDateUpdateMapper, CvvUpdateMapper).
 */
typealias BanksScope = CardFormPresenter

typealias CardNumberScope = CardFormPresenter

typealias IssueDateScope = CardFormPresenter

typealias CvvScope = CardFormPresenter

typealias CardNumberRequest = StateToObservableMapper

typealias IssueDateRequest = IssueDateUpdateMapper

typealias CvvRequest = CvvUpdateMapper

typealias CardForm = CardFormState

typealias CardFormComponent = CardInputComponent

typealias PaymentFeeInteractor = CardInputUseCase

/**
 * The mappers reach the presenter and its store through these.
 */
val CardFormPresenter.presenter: CardFormPresenter
    get() = this

fun CardFormPresenter.stateStore() = store

fun CardFormPresenter.store() = store

fun <S, A : Any> Store<S, A>.currentState(): S = getState()

/**
 * The card number checks of PaymentCard, read as properties by CustomerInputFragment.
 */
val PaymentCard.isCardNumberLengthValid: Boolean
    get() = isCardNumberLengthValid()

val PaymentCard.isCardNumberValid: Boolean
    get() = isCardNumberValid()

/**
 * The message resource id (-1 for none) that Progress and Retry carry, as CustomerInputFragment
 * reads it.
 */
val PaymentAction.Progress.message: Int
    get() = retries

val PaymentAction.Retry.message: Int
    get() = attempts
