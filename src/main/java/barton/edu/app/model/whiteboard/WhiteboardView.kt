/*
 * Custom Android view that replays whiteboard messages arriving as ShowingBoardData and paints the
 * finished shapes inside a dashed orange frame. apply sorts each message by type. Draw messages
 * carry relative points, which are scaled to pixels and drive a shape per UUID through START, DRAG
 * and STOP. Clear, undo and redo edit the finished-shape map directly. A shape stays in the
 * incomplete map from START until STOP and then moves to the finished map that onDraw paints. Undo
 * moves a finished shape to a backup map, and redo copies it back.
 */
package barton.edu.app.model.whiteboard

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import barton.edu.app.model.ShowingBoardData
import barton.edu.app.model.whiteboard.shape.CanvasWhiteboardShape
import barton.edu.app.model.whiteboard.shape.CircleShape
import barton.edu.app.model.whiteboard.shape.FreeHandShape
import barton.edu.app.model.whiteboard.shape.LineShape
import barton.edu.app.model.whiteboard.shape.RectangleShape
import barton.edu.app.model.whiteboard.shape.SmileyShape
import barton.edu.app.model.whiteboard.shape.StarShape
import barton.edu.app.model.whiteboard.shape.TextShape

internal class WhiteboardView: View {
    // Constructors
    //==============================================================================================================
    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs)

    // Fields
    //==============================================================================================================
    private val paint = Paint()
    /**
     * Frame bounds are built on the first draw from the size at that moment and are never
     * recomputed, so a later resize keeps the old frame.
     */
    private var rectF:RectF? = null

    /**
     * Shapes that got START but not yet STOP, keyed by UUID; onDraw never paints them.
     */
    private val _incompleteShapesMap                        :HashMap<String,CanvasWhiteboardShape>   =HashMap()
    /**
     * Finished shapes keyed by UUID, and the only map onDraw paints; HashMap iteration order is
     * unspecified, so overlapping shapes may stack in any order.
     */
    private val _shapesMap                                  :HashMap<String,CanvasWhiteboardShape>   =HashMap()
    /**
     * Shapes removed by undo, kept so redo can restore them; redo leaves the entries in place.
     */
    private val _shapesMapBackup                            :HashMap<String,CanvasWhiteboardShape>   =HashMap()
    private val list                                            =ArrayList<CanvasWhiteboardUpdate>()

    /**
     * Frame paint: an orange stroke 3 pixels wide, dashed with 2-pixel dashes and 2-pixel gaps.
     */
    init {
        paint.color = Color.parseColor("#ffa500")
        paint.strokeWidth = 3f
        paint.style = Paint.Style.STROKE
        paint.pathEffect = DashPathEffect(floatArrayOf(2f, 2f, 2f, 2f), 0f)
    }

    // Overrides
    //==============================================================================================================

    /* Framework */
    override fun onDraw(
        canvas: Canvas
    ) {
        super.onDraw(canvas)

        if (rectF == null) {
            rectF = RectF(
                0f,
                0f,
                width.toFloat(),
                height.toFloat()
            )
        }
        // The frame is drawn before the shapes so they paint on top of it.
        rectF?.let {
            canvas.drawRect(it, paint)
        }


        _shapesMap.values.forEach { shape ->
            shape.draw(canvas)
        }
    }

    // Public Instance Methods
    //==============================================================================================================

    fun apply(showingBoardData: ShowingBoardData) {
        // Only canvas_draw walks the data list, which must be non-null here; clear ignores it, and
        // undo and redo use only the message's UUID.
        if (showingBoardData.type == VCDataMessageType.canvas_draw.value) {
            // Each point is scaled in place, so applying the same message twice would multiply its
            // coordinates a second time.
            showingBoardData.data!!.forEach {
                // Incoming coordinates are relative; scale them to the view size
                it.x = it.x * width
                // Scaling uses the current size, e.g. x = 0.5 on a 800-pixel-wide view becomes
                // 400.
                it.y = it.y * height

                // START builds a new shape at the point; an unknown shape name yields null and the
                // update is dropped, and a START that reuses a live UUID replaces the unfinished
                // shape.
                if (it.type == CanvasWhiteboardUpdateType.START.value) {
                    getShape(
                            it.selectedShape!!,
                            CanvasWhiteboardPoint(it.x,it.y),
                            it.selectedShapeOptions,it.text
                    )?.let { shape ->
                        _incompleteShapesMap[it.UUID!!] = shape
                        _drawIncompleteShapes()
                    }
                    return@forEach
                }

                // DRAG passes the scaled update to the shape stored under its UUID; a DRAG for an
                // unknown UUID is ignored.
                if (it.type == CanvasWhiteboardUpdateType.DRAG.value){
                    _incompleteShapesMap[it.UUID]?.let { shape ->
                        shape.onUpdateReceived(it)
                        _drawIncompleteShapes()
                    }
                    return@forEach
                }

                // STOP for a UUID with no started shape is ignored, like DRAG.
                if (it.type == CanvasWhiteboardUpdateType.STOP.value){
                    val shape       = _incompleteShapesMap[it.UUID] ?: return@forEach
                    shape.onStopReceived()

                    // Once moved, the shape is painted by onDraw; a finished shape already stored
                    // under the same UUID is overwritten.
                    _shapesMap[it.UUID!!]         =shape
                    _incompleteShapesMap       -=it.UUID!!

                    _swapCompletedShapeToActualCanvas(shape)
                }
            }

        } else if (showingBoardData.type  == VCDataMessageType.canvas_clear.value){
            // Clear drops only finished shapes; unfinished shapes and the undo backup stay, so a
            // shape undone before the clear can still be redone.
            _shapesMap.clear()
            invalidate()
        } else if (showingBoardData.type  == VCDataMessageType.canvas_undo.value){
            // Undo of a UUID that is not among the completed shapes does nothing.
            _shapesMap.remove(showingBoardData.UUID!!)?.let { _shapesMapBackup[showingBoardData.UUID!!]=it }
            invalidate()
        } else if (showingBoardData.type  == VCDataMessageType.canvas_redo.value){
            // Redo copies from the backup without removing it, and does nothing if the UUID was
            // never undone.
            _shapesMapBackup[showingBoardData.UUID!!]?.let { _shapesMap[showingBoardData.UUID!!]=it }
            invalidate()
        }

    }

// Private Instance Methods
//==============================================================================================================

    // Incomplete shapes are not drawn separately.
    private fun _drawIncompleteShapes() {
    }

    /**
     * Asks for a redraw only when the shape reports itself visible; a hidden or null shape changes
     * the map without a repaint.
     */
    private fun _swapCompletedShapeToActualCanvas(shape: CanvasWhiteboardShape?) {
        _drawIncompleteShapes()
        if (shape?.visible == true) {
            invalidate()
        }
    }

    /**
     * Turns the shape name sent with START into a new shape at the start point; options must be
     * non-null, and text too for TextShape, or the !! throws, while any other name returns null.
     */
    private fun getShape(shapeName: String, canvasWhiteboardPoint: CanvasWhiteboardPoint, selectedShapeOptions: CanvasWhiteboardShapeOptions?, text:String?): CanvasWhiteboardShape? {

        if (shapeName == "FreeHandShape") {
            return FreeHandShape(
                    isVisible = true,
                    positionPoint = canvasWhiteboardPoint,
                    options = selectedShapeOptions!!
            )
        }

        if (shapeName == "CircleShape") {
            return CircleShape(
                    canvasWhiteboardPoint,
                    selectedShapeOptions!!,
                    0f
            )
        }

        // The line begins with both of its ends on the start point.
        if (shapeName == "LineShape") {
            return LineShape(
                    positionPoint = canvasWhiteboardPoint,
                    options = selectedShapeOptions!!,
                    endPosition = canvasWhiteboardPoint
            )
        }

        if (shapeName == "RectangleShape") {
            return RectangleShape(
                    canvasWhiteboardPoint,
                    selectedShapeOptions!!,
                    0f,
                    0f
            )
        }

        if (shapeName == "SmileyShape") {
            return SmileyShape(
                    canvasWhiteboardPoint,
                    selectedShapeOptions!!,
                    0f
            )
        }

        if (shapeName == "StarShape") {
            return StarShape(
                    canvasWhiteboardPoint,
                    selectedShapeOptions!!,
                    0f,
                    5
            )
        }

        if (shapeName == "TextShape") {
            return TextShape(
                    canvasWhiteboardPoint,
                    selectedShapeOptions!!,
                    0f,
                    text!!
            )
        }
        return null
    }
}
