/*
 * Runnable that passes one coin model to the activity's applyCoin when run.
 */
package barton.edu.app

import barton.edu.app.model.CoinModel

internal class ApplyCoin(private val listener: ChatServiceReceiver, private val modal: CoinModel) : Runnable {

    override fun run() {
        listener.activity.applyCoin(modal)
    }
}
