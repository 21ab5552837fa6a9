package barton.edu.app.model.whiteboard

/**
 * One drawing step from the teacher's whiteboard. x and y arrive relative to the board size; type
 * is a CanvasWhiteboardUpdateType value and UUID ties the steps of one shape together.
 */
class CanvasWhiteboardUpdate(
    var x: Float = 0f,
    var y: Float = 0f,
    var type: Int = 0,
    var UUID: String? = null,
    var selectedShape: String? = null,
    var selectedShapeOptions: CanvasWhiteboardShapeOptions? = null,
    var text: String? = null
)
