/*
 * An axis-aligned rectangle anchored at positionPoint whose opposite corner follows each update;
 * draw strokes its outline.
 */
package barton.edu.app.model.whiteboard.shape

import android.graphics.Canvas
import android.graphics.Path
import barton.edu.app.model.whiteboard.CanvasWhiteboardPoint
import barton.edu.app.model.whiteboard.CanvasWhiteboardShapeOptions
import barton.edu.app.model.whiteboard.CanvasWhiteboardUpdate

class RectangleShape(positionPoint: CanvasWhiteboardPoint,
                     options: CanvasWhiteboardShapeOptions,
                     internal var width: Float, internal var height: Float) : CanvasWhiteboardShape(true, positionPoint, options) {
    internal override val shapeName: String
        get() = "RectangleShape"

    override fun onUpdateReceived(update: CanvasWhiteboardUpdate) {
        // Signed offsets from the anchor: anchor (10,20) and pointer (50,80) give width 40 and
        // height 60, a rectangle spanning 10..50 by 20..80; dragging up or left makes them
        // negative.
        width = update.x - positionPoint.x
        height = update.y - positionPoint.y
    }

    override fun draw(canvas: Canvas) {
        preparePaint()

        val rectToDraw = Path()
        rectToDraw.addRect(positionPoint.x, positionPoint.y, positionPoint.x + width, positionPoint.y + height, Path.Direction.CCW)
        rectToDraw.close()

        canvas.drawPath(rectToDraw, paint)
    }
}
