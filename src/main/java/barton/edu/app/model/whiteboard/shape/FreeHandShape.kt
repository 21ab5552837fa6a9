/*
 * A freehand stroke: each update appends a point, and draw rebuilds a smoothed path from
 * positionPoint through all collected points.
 */
package barton.edu.app.model.whiteboard.shape

import android.graphics.Canvas
import android.graphics.Path
import barton.edu.app.model.whiteboard.CanvasWhiteboardPoint
import barton.edu.app.model.whiteboard.CanvasWhiteboardShapeOptions
import barton.edu.app.model.whiteboard.CanvasWhiteboardUpdate

class FreeHandShape(isVisible: Boolean, positionPoint: CanvasWhiteboardPoint, options: CanvasWhiteboardShapeOptions) : CanvasWhiteboardShape(isVisible, positionPoint, options) {

    override val shapeName: String
        get() = "FreeHandShape"

    /**
     * Points in arrival order; nothing here removes them, and draw walks them front to back.
     */
    internal var linePositions: ArrayList<CanvasWhiteboardPoint>

    init {
        linePositions = ArrayList()
    }

    override fun onUpdateReceived(update: CanvasWhiteboardUpdate) {
        linePositions.add(CanvasWhiteboardPoint(update.x, update.y))
    }

    override fun draw(canvas: Canvas) {
        preparePaint()

        val pathToDraw = Path()
        pathToDraw.moveTo(positionPoint.x, positionPoint.y)
        // A one-pixel diagonal segment, so a stroke with no collected points still leaves a
        // visible mark.
        pathToDraw.lineTo(positionPoint.x + 1, positionPoint.y + 1)

        var i = 0
        while (i < linePositions.size) {
            //Draw curves based on two control points and the next coordinate
            if (linePositions.size - i > 2) {
                val firstControlPoint = linePositions[i]
                val secondControlPoint = linePositions[i + 1]
                val coordinate = linePositions[i + 2]

                pathToDraw.cubicTo(firstControlPoint.x, firstControlPoint.y, secondControlPoint.x,
                        secondControlPoint.y, coordinate.x, coordinate.y)
                // Advances by two, not three, so each curve's end point becomes the first control
                // point of the next curve; with five points this draws cubics over p0-p2 and
                // p2-p4, then a line to p4.
                i += 2
            } else {
                //Means there aren't 3 points left to draw a curve, so just draw a line to the next coordinate
                pathToDraw.lineTo(linePositions[i].x, linePositions[i].y)
                i++
            }
        }
        canvas.drawPath(pathToDraw, paint)
    }
}
