/*
 * Runnable that passes one board data object to the activity's setWhiteBoard when run.
 */
package barton.edu.app

import barton.edu.app.model.ShowingBoardData

internal class ShowWhiteBoard(private val listener: ChatServiceReceiver, private val showingBoardData: ShowingBoardData) : Runnable {

    override fun run() {
        listener.activity.setWhiteBoard(showingBoardData)
    }
}
