package barton.edu.app.model.whiteboard

/**
 * The type of a whiteboard data message, as carried in ShowingBoardData.type.
 */
enum class VCDataMessageType(val value: Int) {
    /**
     * Types are matched by value, so a new type needs a new, unused number.
     */
    canvas_draw(0),
    canvas_clear(1),
    canvas_undo(2),
    canvas_redo(3)
}
