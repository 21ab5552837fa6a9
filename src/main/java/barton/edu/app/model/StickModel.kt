/*
 * Mutable pair of an id and a stick value, both defaulting to zero.
 */
package barton.edu.app.model

class StickModel(
        var id:Int=0,
        var stick:Int=0)
