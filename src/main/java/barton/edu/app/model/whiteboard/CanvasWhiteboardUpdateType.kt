/*
 * Stages of one whiteboard stroke; value is the integer carried in an update's type field.
 */
package barton.edu.app.model.whiteboard

enum class CanvasWhiteboardUpdateType(val value: Int) {
    START(0),
    DRAG(1),
    STOP(2)
}
