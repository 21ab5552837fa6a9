/*
 * Open holder of nullable class, user and screen ids.
 */
package barton.edu.app.model

open class ClassScreenModel(
    var classId:Int?,
    var userId:Int?,
    var screenId:Int?
)
