/*
 * A straight line from positionPoint to an end point that moves with each update; draw strokes
 * that single segment with the base paint.
 */
package barton.edu.app.model.whiteboard.shape

import android.graphics.Canvas
import android.graphics.Path
import barton.edu.app.model.whiteboard.CanvasWhiteboardPoint
import barton.edu.app.model.whiteboard.CanvasWhiteboardShapeOptions
import barton.edu.app.model.whiteboard.CanvasWhiteboardUpdate

class LineShape(positionPoint: CanvasWhiteboardPoint, options: CanvasWhiteboardShapeOptions, endPosition: CanvasWhiteboardPoint?) : CanvasWhiteboardShape(true, positionPoint, options) {

    override val shapeName: String
        get() = "LineShape"

    internal var endPosition: CanvasWhiteboardPoint?

    init {
        // A null end point starts at the origin, so before any update the line runs from
        // positionPoint to (0,0).
        this.endPosition = endPosition ?: CanvasWhiteboardPoint(0f, 0f)
    }

    override fun onUpdateReceived(update: CanvasWhiteboardUpdate) {
        endPosition = CanvasWhiteboardPoint(update.x, update.y)
    }

    override fun draw(canvas: Canvas) {
        // Checks the endPosition is not null and sets linePos to endPosition in preparation for pathToDraw
        val linePos = endPosition ?: return

        preparePaint()

        val pathToDraw = Path()
        pathToDraw.moveTo(positionPoint.x, positionPoint.y)
        pathToDraw.lineTo(linePos.x, linePos.y)
        // Closing a two-point path only adds the return segment along the same line, so the stroke
        // looks the same.
        pathToDraw.close()

        canvas.drawPath(pathToDraw, paint)
    }
}
