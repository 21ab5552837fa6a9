/*
 * Upload request for one file; id is set outside the constructor and starts at zero.
 */
package barton.edu.app.model

class CourseFileUploadModel(
    var userId: Int,
    var classId: Int,
    var userName: String?,
    var fileName: String?,
    var fileUrl:String?) {
    var id: Int = 0
}
