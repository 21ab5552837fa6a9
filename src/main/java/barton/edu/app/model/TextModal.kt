/*
 * Wraps one nullable string, data, which starts as null.
 */
package barton.edu.app.model

class TextModal {
    var data: String? = null
}
