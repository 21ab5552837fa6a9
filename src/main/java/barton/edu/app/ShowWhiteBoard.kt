package barton.edu.app

import barton.edu.app.model.ShowingBoardData

/**
 * Runnable that sets the activity's whiteboard to the received data.
 */
internal class ShowWhiteBoard(private val listener: ChatServiceListener, private val showingBoardData: ShowingBoardData) : Runnable {

    override fun run() {
        listener.activity.whiteBoard = showingBoardData
    }
}
