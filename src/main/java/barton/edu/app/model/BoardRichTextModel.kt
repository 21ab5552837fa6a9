/*
 * Holds a single boolean flag that starts false and can be set later.
 */
package barton.edu.app.model

class BoardRichTextModel {
     var boardRichText= false
}
