/*
 * A circle centred on positionPoint whose radius follows the pointer: each update sets the radius
 * to the pointer's distance from the centre, and draw outlines that circle with the base paint.
 */
package barton.edu.app.model.whiteboard.shape

import android.graphics.Canvas
import android.graphics.Path
import barton.edu.app.model.whiteboard.CanvasWhiteboardPoint
import barton.edu.app.model.whiteboard.CanvasWhiteboardShapeOptions
import barton.edu.app.model.whiteboard.CanvasWhiteboardUpdate

class CircleShape(positionPoint: CanvasWhiteboardPoint, options: CanvasWhiteboardShapeOptions, radius: Float) : CanvasWhiteboardShape(true, positionPoint, options) {


    /*
     * The radius of the circle - measured from positionPoint (centre) to edge in pixels
     */
    internal var radius: Float = 0.toFloat()

    internal override val shapeName: String
        get() = "CircleShape"

    init {
        this.radius = radius
    }

    override fun onUpdateReceived(update: CanvasWhiteboardUpdate) {
        radius = calculateRadius(update.x, update.y)
    }

    /**
     * Euclidean distance from the centre; with the centre at (10,10) and the pointer at (13,14) it
     * returns 5.
     */
    internal fun calculateRadius(x: Float, y: Float): Float {
        val xVal = Math.pow((x - positionPoint.x).toDouble(), 2.0)
        val yVal = Math.pow((y - positionPoint.y).toDouble(), 2.0)
        val rad = Math.sqrt(xVal + yVal)
        return rad.toFloat()
    }

    override fun draw(canvas: Canvas) {
        preparePaint()

        val circlePath = Path()
        // Direction only affects winding, which does not change how a stroked outline looks.
        circlePath.addCircle(positionPoint.x, positionPoint.y, radius, Path.Direction.CCW)
        circlePath.close()
        canvas.drawPath(circlePath, paint)
    }
}
