/*
 * Holds an id and usedIdBy, which defaults to -1 when it is not given.
 */
package barton.edu.app.model

class VideoHolder(
        var id:Int,
        var usedIdBy:Int = -1
)
