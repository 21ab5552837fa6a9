/*
 * A star whose spike count is set by spikes and whose outer radius follows the pointer: draw walks
 * around the centre, alternating outer points at the full radius with inner points at 0.4 of it,
 * then strokes the path.
 */
package barton.edu.app.model.whiteboard.shape

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import barton.edu.app.model.whiteboard.CanvasWhiteboardPoint
import barton.edu.app.model.whiteboard.CanvasWhiteboardShapeOptions
import barton.edu.app.model.whiteboard.CanvasWhiteboardUpdate

class StarShape(positionPoint: CanvasWhiteboardPoint,
                options: CanvasWhiteboardShapeOptions,
                radius: Float,
                internal var spikes: Int) : CanvasWhiteboardShape(true, positionPoint, options) {


    internal override val shapeName: String
        get() = "StarShape"

    init {
        this.spikes = spikes
        options.shouldFillShape = true
        options.fillStyle = "#ffff00"
    }

    /*
     * The radius of the circle - measured from positionPoint (centre) to edge in pixels
     */
    internal var radius: Float = radius

    private val fillPaint: Paint = Paint()

    override fun onUpdateReceived(update: CanvasWhiteboardUpdate) {
        radius = calculateRadius(update.x, update.y)
    }

    private fun calculateRadius(x: Float, y: Float): Float {
        val xVal = Math.pow((x - positionPoint.x).toDouble(), 2.0)
        val yVal = Math.pow((y - positionPoint.y).toDouble(), 2.0)
        val rad = Math.sqrt(xVal + yVal)
        return rad.toFloat()
    }

    override fun draw(canvas: Canvas) {
        preparePaint()

        // Need to calculate points.
        val step = Math.PI.toFloat() / spikes
        // Each spike spans two steps of pi/spikes, one to the outer point and one to the inner
        // point, so the points cover a full turn; five spikes give 36-degree steps.
        val starToDraw = Path()
        starToDraw.moveTo(positionPoint.x, positionPoint.y - radius)

        // 3*pi/2 points straight up on a y-down canvas, matching the moveTo at (x, y - radius), so
        // the first outer point is the top tip.
        var rot = (Math.PI / 2 * 3).toFloat()
        var x: Float
        var y: Float
        for (i in 0 until spikes) {
            x = (positionPoint.x + Math.cos(rot.toDouble()) * radius).toFloat()
            y = (positionPoint.y + Math.sin(rot.toDouble()) * radius).toFloat()
            starToDraw.lineTo(x, y)
            rot += step
            // Inner vertex between two spikes; with radius 100 it lies 40 pixels from the centre.
            x = (positionPoint.x + Math.cos(rot.toDouble()) * (radius * 0.4)).toFloat()
            y = (positionPoint.y + Math.sin(rot.toDouble()) * (radius * 0.4)).toFloat()
            starToDraw.lineTo(x, y)
            rot += step
            canvas.drawPath(starToDraw, paint)
        }
        // Returns to the top tip so the outline closes at the starting spike.
        starToDraw.lineTo(positionPoint.x, positionPoint.y - radius)
        starToDraw.close()
        canvas.drawPath(starToDraw, paint)
    }
}
