/*
 * Id paired with an integer mute value.
 */
package barton.edu.app.model

class Mute(var id:Int, var mute:Int)
