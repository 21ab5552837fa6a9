/*
 * Base for whiteboard shapes: it holds a position, style options and a visibility flag, and turns
 * the stroke style in the options into the Paint used for drawing. Subclasses change their
 * geometry in onUpdateReceived and render in draw, where they call preparePaint first so the paint
 * matches the current options. A null position falls back to the origin, and null options fall
 * back to default options.
 */
package barton.edu.app.model.whiteboard.shape

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import barton.edu.app.model.whiteboard.CanvasWhiteboardPoint
import barton.edu.app.model.whiteboard.CanvasWhiteboardShapeOptions
import barton.edu.app.model.whiteboard.CanvasWhiteboardUpdate

abstract class CanvasWhiteboardShape(var visible: Boolean, positionPoint: CanvasWhiteboardPoint?, options: CanvasWhiteboardShapeOptions?) {

    var positionPoint: CanvasWhiteboardPoint
    var options: CanvasWhiteboardShapeOptions

    /**
     * Reused for every draw of this shape; its colour, style and width are overwritten by each
     * preparePaint call rather than kept from construction.
     */
    internal var paint: Paint

    internal abstract val shapeName: String

    init {
        this.positionPoint = positionPoint ?: CanvasWhiteboardPoint(0f, 0f)
        this.options = options ?: CanvasWhiteboardShapeOptions()
        paint = Paint()
    }

    abstract fun onUpdateReceived(update: CanvasWhiteboardUpdate)

    fun onStopReceived() {
        // Nothing to do
    }

    abstract fun draw(canvas: Canvas)

    fun drawPreview() {
        // Nothing to do
    }

    /**
     * Parses strokeStyle as rgba(...), rgb(...) or any form Color.parseColor accepts; for example
     * "rgba(255,0,0,0.5)" yields argb(127,255,0,0). The rgba test must come first because every
     * rgba string also contains rgb. Components are parsed without trimming, so "rgb(1, 2, 3)"
     * fails on " 2" and, like a missing bracket or an unknown name, leaves the colour black.
     */
    internal fun preparePaint() {
        val styleName = options.strokeStyle
        var color = Color.BLACK
        try {
            if (styleName.contains("rgba")) {
                val split = styleName
                        .substring(styleName.indexOf('(') + 1,
                                styleName.indexOf(')'))
                        .split(",".toRegex())
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                // Alpha is the fourth component in the string, 0 to 1, but the first argument
                // here, 0 to 255.
                color = Color.argb((split[3].toFloat() * 255).toInt(), split[0].toInt(), split[1].toInt(), split[2].toInt())
            } else if (styleName.contains("rgb")) {
                val split = styleName
                        .substring(styleName.indexOf('(') + 1,
                                styleName.indexOf(')'))
                        .split(",".toRegex())
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                color = Color.rgb(split[0].toInt(), split[1].toInt(), split[2].toInt())
            } else {
                color = Color.parseColor(styleName)
            }
        } catch (exception: Exception) {
            // If given a value that isn't a colour as input, just defaults to black
        }

        paint.style = Paint.Style.STROKE

        paint.color = color
        paint.strokeWidth = options.lineWidth.toFloat()
    }
}
