/*
 * Board payload with a nullable UUID string, an integer type that defaults to zero and a nullable
 * list of whiteboard updates.
 */
package barton.edu.app.model

import barton.edu.app.model.whiteboard.CanvasWhiteboardUpdate

import java.util.ArrayList

class ShowingBoardData {
    var UUID: String? = null
    var type = 0
    var data: ArrayList<CanvasWhiteboardUpdate>? = null
}
