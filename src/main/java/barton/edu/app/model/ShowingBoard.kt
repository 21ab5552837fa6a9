/*
 * Holds a single mutable board flag that starts false.
 */
package barton.edu.app.model

class ShowingBoard {
    var board = false
}
