/*
 * Style settings handed to each shape: no fill by default, an opaque black stroke of width 2, and
 * round joins and caps.
 */
package barton.edu.app.model.whiteboard

class CanvasWhiteboardShapeOptions {
    var fillStyle:String?                   = null
    var shouldFillShape:Boolean             = false
    var strokeStyle:String                  = "rgba(0,0,0,1)"
    var lineWidth:Int                       = 2
    var lineJoin:String                     = "round"
    var lineCap:String                      = "round"
}
