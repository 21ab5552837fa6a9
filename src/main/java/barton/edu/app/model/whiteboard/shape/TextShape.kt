/*
 * Draws multi-line text on the whiteboard, using the radius field both as the font size and as the
 * spacing between lines. Each update replaces the text and sets the radius to the distance from
 * the shape's position point to the update's coordinates, so dragging farther away makes the text
 * larger.
 */
package barton.edu.app.model.whiteboard.shape

import android.graphics.Canvas
import android.graphics.Paint

import barton.edu.app.model.whiteboard.CanvasWhiteboardPoint
import barton.edu.app.model.whiteboard.CanvasWhiteboardShapeOptions
import barton.edu.app.model.whiteboard.CanvasWhiteboardUpdate

import kotlin.math.pow
import kotlin.math.sqrt

class TextShape(
    positionPoint: CanvasWhiteboardPoint,
    options: CanvasWhiteboardShapeOptions,
    internal var radius: Float,
    internal var text: String
) : CanvasWhiteboardShape(true, positionPoint, options) {
    override fun onUpdateReceived(update: CanvasWhiteboardUpdate) {
        // The update must carry text, because the !! operator throws when it is null.
        text = update.text!!
        // Example: with the position at (0,0) and an update at (3,4), the radius becomes 5.
        radius = calculateRadius(update.x, update.y)
    }

    private fun calculateRadius(x: Float, y: Float): Float {
        return sqrt(
            (x - positionPoint.x).toDouble().pow(2.0) + (y - positionPoint.y).toDouble().pow(2.0)
        ).toFloat()
    }

    override val shapeName: String
        get() = "TextShape"

    override fun draw(canvas: Canvas) {
        preparePaint()
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.textSize = radius
        // One line of text per row, trailing empty lines skipped
        text.split("\n")
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()
            .forEachIndexed { index, line ->
                canvas.drawText(line, positionPoint.x, positionPoint.y + radius * index, paint)
            }

    }
}
