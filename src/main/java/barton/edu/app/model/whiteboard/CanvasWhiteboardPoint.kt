package barton.edu.app.model.whiteboard

/**
 * A point on the whiteboard, in pixels once scaled to the view.
 */
class CanvasWhiteboardPoint(var x: Float, var y: Float)
