/*
 * Receives an action marker with a state. Handling may throw javax.crypto padding or block-size
 * exceptions.
 */
package app.core.mvi

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException

interface ActionListener<State> {
    @Throws(BadPaddingException::class, IllegalBlockSizeException::class)
    fun handleAction(action: ActionMarker, state: State)
}
