package app.core.mvi

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException

interface ActionListener<State> {
    /**
     * Implementations may throw cipher padding or block-size errors while handling a state.
     */
    @Throws(BadPaddingException::class, IllegalBlockSizeException::class)
    fun handle(marker: ActionMarker, state: State) {}

    /**
     * Called by ActionHandler. The names below are the ones the listeners override; each one that
     * is not overridden hands on to the next.
     */
    fun onAction(action: ActionMarker, state: State) = handleAction(action, state)

    fun handleAction(action: ActionMarker, state: State) = render(action, state)

    fun render(action: ActionMarker, newState: State) = handle(action, newState)
}
