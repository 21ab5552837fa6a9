/*
 * Whether sharing is on, together with the screen id it applies to.
 */
package barton.edu.app.model

class ShareScreen(var share:Boolean, var screenId:Int)
