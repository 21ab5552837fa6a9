/*
 * A smiley face sized by a radius that follows the pointer: draw outlines a circle, fills two eyes
 * and strokes a smile, all scaled from the current radius.
 */
package barton.edu.app.model.whiteboard.shape

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import barton.edu.app.model.whiteboard.CanvasWhiteboardPoint
import barton.edu.app.model.whiteboard.CanvasWhiteboardShapeOptions
import barton.edu.app.model.whiteboard.CanvasWhiteboardUpdate

class SmileyShape(positionPoint: CanvasWhiteboardPoint,
                  options: CanvasWhiteboardShapeOptions,
                  radius: Float) : CanvasWhiteboardShape(true, positionPoint, options) {

    internal override val shapeName: String
        get() = "SmileyShape"

    private val fillPaint: Paint = Paint()

    /*
     * The radius of the circle - measured from positionPoint (centre) to edge in pixels
     */
    internal var radius: Float = 0.toFloat()

    private fun calculateRadius(x: Float, y: Float): Float {
        val xVal = Math.pow((x - positionPoint.x).toDouble(), 2.0)
        val yVal = Math.pow((y - positionPoint.y).toDouble(), 2.0)
        val rad = Math.sqrt(xVal + yVal)
        return rad.toFloat()
    }

    init {
        this.radius = radius
        // Writes into the options object passed in, which the base class also holds, so the
        // caller's instance is changed too.
        options.shouldFillShape = true
        options.fillStyle = "#ffff00"
    }

    override fun onUpdateReceived(update: CanvasWhiteboardUpdate) {
        radius = calculateRadius(update.x, update.y)
    }

    override fun draw(canvas: Canvas) {
        preparePaint()

        fillPaint.style = Paint.Style.FILL
        // The eyes take the stroke colour from preparePaint, so they always match the outline.
        fillPaint.color = paint.color

        // Base circle
        canvas.drawCircle(positionPoint.x, positionPoint.y, radius, paint)

        // Eyes
        canvas.drawCircle(positionPoint.x - (0.3f * radius), positionPoint.y - (0.2f * radius), 0.1f * radius, fillPaint)
        // Mirrors the first eye; with centre (200,200) and radius 100 the eyes sit at (170,180)
        // and (230,180), each of radius 10.
        canvas.drawCircle(positionPoint.x + (0.3f * radius), positionPoint.y - (0.2f * radius), 0.1f * radius, fillPaint)

        // Arc
        val oval = RectF()
        oval.set(
                positionPoint.x - (0.7f * radius),
                positionPoint.y - (0.7f * radius),
                positionPoint.x + (0.7f * radius),
                positionPoint.y + (0.7f * radius))
        // Android measures angles clockwise from the positive x axis with y pointing down, so
        // sweeping 0 to 180 degrees draws the lower half of the 0.7-radius oval, which forms the
        // mouth.
        canvas.drawArc(oval, 0f, 180f, false, paint)
    }
}
